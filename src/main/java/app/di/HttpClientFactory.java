package app.di;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Builds the HTTP client from the client builder and context providers. get() asks both on every
 * call and runs a new HttpClientBuilder.
 */
public final class HttpClientFactory implements javax.inject.Provider
{
  private final HttpModule module;
  private final javax.inject.Provider<okhttp3.logging.HttpLoggingInterceptor> clientBuilderProvider;
  private final javax.inject.Provider<Context> contextProvider;
  
  public HttpClientFactory(HttpModule module, javax.inject.Provider<okhttp3.logging.HttpLoggingInterceptor> clientBuilderProvider, javax.inject.Provider<Context> contextProvider)
  {
    this.module = module;
    this.clientBuilderProvider = clientBuilderProvider;
    this.contextProvider = contextProvider;
  }
  
  public static HttpClientFactory create(HttpModule module, javax.inject.Provider<okhttp3.logging.HttpLoggingInterceptor> clientBuilderProvider, javax.inject.Provider<Context> contextProvider)
  {
    return new HttpClientFactory(module, clientBuilderProvider, contextProvider);
  }
  
  public static OkHttpClient provideHttpClient(HttpModule module, okhttp3.logging.HttpLoggingInterceptor clientBuilder, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideHttpClient(clientBuilder, context));
  }
  
  @Override
  public OkHttpClient get() {
    return provideHttpClient(this.module, this.clientBuilderProvider.get(), this.contextProvider.get());
  }
}
