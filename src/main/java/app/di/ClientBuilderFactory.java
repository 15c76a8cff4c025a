/*
 * Provider that returns HttpModule's logging interceptor, whose level that module sets to NONE.
 */
package app.di;

/**
 * Supplies the logging interceptor that HttpClientFactory consumes; it takes no other providers.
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
  
  /**
   * Throws NullPointerException if the module returns null; get() delegates here on each call.
   */
  public static okhttp3.logging.HttpLoggingInterceptor provideLoggingInterceptor(HttpModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideLoggingInterceptor());
  }
  
  @Override
  public okhttp3.logging.HttpLoggingInterceptor get() {
    return provideLoggingInterceptor(this.module);
  }
}
