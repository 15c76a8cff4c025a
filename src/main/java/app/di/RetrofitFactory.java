/*
 * Provider for the Retrofit instance. get() pulls the base URL, call adapter factory, converter
 * factory and HTTP client from their providers, in that order, and passes them to
 * NetworkModule.provideRetrofit. Each of those providers may build its own chain on first use: the
 * base URL read triggers a preferences lookup, and the client provider triggers the interceptor
 * provider. A null result throws NullPointerException.
 */
package app.di;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Combines the base URL, call adapter factory, converter factory and HTTP client into the object
 * that ServiceFactory consumes.
 */
public final class RetrofitFactory implements javax.inject.Provider
{
  private final NetworkModule module;
  private final javax.inject.Provider<String> baseUrlProvider;
  private final javax.inject.Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> callAdapterFactoryProvider;
  private final javax.inject.Provider<retrofit2.converter.gson.GsonConverterFactory> converterProvider;
  private final javax.inject.Provider<OkHttpClient> clientProvider;
  
  public RetrofitFactory(NetworkModule module, javax.inject.Provider<String> baseUrlProvider, javax.inject.Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> callAdapterFactoryProvider, javax.inject.Provider<retrofit2.converter.gson.GsonConverterFactory> converterProvider, javax.inject.Provider<OkHttpClient> clientProvider)
  {
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
    this.converterProvider = converterProvider;
    this.clientProvider = clientProvider;
  }
  
  public static RetrofitFactory create(NetworkModule module, javax.inject.Provider<String> baseUrlProvider, javax.inject.Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> callAdapterFactoryProvider, javax.inject.Provider<retrofit2.converter.gson.GsonConverterFactory> converterProvider, javax.inject.Provider<OkHttpClient> clientProvider)
  {
    return new RetrofitFactory(module, baseUrlProvider, callAdapterFactoryProvider, converterProvider, clientProvider);
  }
  
  /**
   * Static form taking ready values; it applies the same null check as get().
   */
  public static Retrofit provideRetrofit(NetworkModule module, String baseUrl, retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory callAdapterFactory, retrofit2.converter.gson.GsonConverterFactory converterFactory, OkHttpClient httpClient) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideRetrofit(baseUrl, callAdapterFactory, converterFactory, httpClient));
  }
  
  @Override
  public Retrofit get() {
    // In DaggerAppComponent all four inputs and this provider are cached, so this runs once and
    // every service shares the resulting Retrofit.
    return provideRetrofit(this.module, this.baseUrlProvider.get(), this.callAdapterFactoryProvider.get(), this.converterProvider.get(), this.clientProvider.get());
  }
}
