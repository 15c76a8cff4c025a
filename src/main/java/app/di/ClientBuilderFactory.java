package app.di;

/**
 * Supplies the client builder that HttpClientFactory consumes; it takes no other providers.
 */
public final class ClientBuilderFactory implements la.a_2
{
  private final HttpModule module;
  
  public ClientBuilderFactory(HttpModule module)
  {
    this.module = module;
  }
  
  public static ClientBuilderFactory create(HttpModule module)
  {
    return new ClientBuilderFactory(module);
  }
  
  public static wb.a_2 provideClientBuilder(HttpModule module) {
    return n9.b_2.c(module.provideClientBuilder());
  }
  
  @Override
  public wb.a_2 get() {
    return provideClientBuilder(this.module);
  }
}
