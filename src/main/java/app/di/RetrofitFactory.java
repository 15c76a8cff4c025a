package app.di;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Combines the base URL, logging interceptor, converter factory and HTTP client into the object
 * that ServiceFactory consumes.
 */
public final class RetrofitFactory implements javax.inject.Provider
{
  private final NetworkModule module;
  private final javax.inject.Provider<String> baseUrlProvider;
  private final javax.inject.Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> loggerProvider;
  private final javax.inject.Provider<retrofit2.converter.gson.GsonConverterFactory> converterProvider;
  private final javax.inject.Provider<OkHttpClient> clientProvider;
  
  public RetrofitFactory(NetworkModule module, javax.inject.Provider<String> baseUrlProvider, javax.inject.Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> loggerProvider, javax.inject.Provider<retrofit2.converter.gson.GsonConverterFactory> converterProvider, javax.inject.Provider<OkHttpClient> clientProvider)
  {
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.loggerProvider = loggerProvider;
    this.converterProvider = converterProvider;
    this.clientProvider = clientProvider;
  }
  
  public static RetrofitFactory create(NetworkModule module, javax.inject.Provider<String> baseUrlProvider, javax.inject.Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> loggerProvider, javax.inject.Provider<retrofit2.converter.gson.GsonConverterFactory> converterProvider, javax.inject.Provider<OkHttpClient> clientProvider)
  {
    return new RetrofitFactory(module, baseUrlProvider, loggerProvider, converterProvider, clientProvider);
  }
  
  public static Retrofit provideRetrofit(NetworkModule module, String baseUrl, retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory logger, retrofit2.converter.gson.GsonConverterFactory converterFactory, OkHttpClient httpClient) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideRetrofit(baseUrl, logger, converterFactory, httpClient));
  }
  
  @Override
  public Retrofit get() {
    // All four providers are asked on each call, in the order the module method takes them.
    return provideRetrofit(this.module, this.baseUrlProvider.get(), this.loggerProvider.get(), this.converterProvider.get(), this.clientProvider.get());
  }
}
