/*
 * Provider for the Gson converter factory, which HttpModule builds in lenient mode and
 * RetrofitFactory consumes. Each get() asks the module again, and the module creates a new
 * factory.
 */
package app.di;

public final class ConverterFactoryProvider implements javax.inject.Provider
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
  
  public static retrofit2.converter.gson.GsonConverterFactory provideConverterFactory(HttpModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideConverterFactory());
  }
  
  @Override
  public retrofit2.converter.gson.GsonConverterFactory get() {
    return provideConverterFactory(this.module);
  }
}
