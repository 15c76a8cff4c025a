package app.di;

/**
 * Supplies the converter factory. It takes no other providers, so each get() only calls the
 * module.
 */
public final class ConverterFactoryProvider implements la.a_2
{
  private final HttpModule module;
  
  public ConverterFactoryProvider(HttpModule module)
  {
    this.module = module;
  }
  
  public static ConverterFactoryProvider create(HttpModule module)
  {
    return new ConverterFactoryProvider(module);
  }
  
  public static wd.a_2 provideConverterFactory(HttpModule module) {
    return n9.b_2.c(module.provideConverterFactory());
  }
  
  @Override
  public wd.a_2 get() {
    return provideConverterFactory(this.module);
  }
}
