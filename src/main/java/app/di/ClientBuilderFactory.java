package app.di;

/**
 * Supplies the client builder that HttpClientFactory consumes; it takes no other providers.
 */
public final class ClientBuilderFactory implements javax.inject.Provider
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
  
  public static okhttp3.logging.HttpLoggingInterceptor provideClientBuilder(HttpModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideClientBuilder());
  }
  
  @Override
  public okhttp3.logging.HttpLoggingInterceptor get() {
    return provideClientBuilder(this.module);
  }
}
