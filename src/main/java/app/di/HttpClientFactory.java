/*
 * Provider for the OkHttpClient. get() reads the logging interceptor first, then the context, and
 * passes both to HttpModule.provideHttpClient; a null result throws NullPointerException. Inside
 * DaggerAppComponent it is wrapped in DoubleCheck, so the client is built only on the first call
 * there, and the interceptor it receives is the component's single cached one.
 */
package app.di;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Builds the HTTP client from the logging interceptor and context providers. get() asks both on
 * every call and runs a new HttpClientBuilder.
 */
public final class HttpClientFactory implements javax.inject.Provider
{
  private final HttpModule module;
  private final javax.inject.Provider<okhttp3.logging.HttpLoggingInterceptor> loggingInterceptorProvider;
  private final javax.inject.Provider<Context> contextProvider;
  
  public HttpClientFactory(HttpModule module, javax.inject.Provider<okhttp3.logging.HttpLoggingInterceptor> loggingInterceptorProvider, javax.inject.Provider<Context> contextProvider)
  {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.contextProvider = contextProvider;
  }
  
  public static HttpClientFactory create(HttpModule module, javax.inject.Provider<okhttp3.logging.HttpLoggingInterceptor> loggingInterceptorProvider, javax.inject.Provider<Context> contextProvider)
  {
    return new HttpClientFactory(module, loggingInterceptorProvider, contextProvider);
  }
  
  /**
   * Static form for callers that already hold the interceptor and context; it applies the same
   * null check.
   */
  public static OkHttpClient provideHttpClient(HttpModule module, okhttp3.logging.HttpLoggingInterceptor loggingInterceptor, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideHttpClient(loggingInterceptor, context));
  }
  
  @Override
  public OkHttpClient get() {
    return provideHttpClient(this.module, this.loggingInterceptorProvider.get(), this.contextProvider.get());
  }
}
