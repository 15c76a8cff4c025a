package app.di;

import jb.a0_2;

import ud.v_2;

/**
 * Combines the base URL, logging interceptor, converter factory and HTTP client into the object
 * that ServiceFactory consumes.
 */
public final class RetrofitFactory implements la.a_2
{
  private final NetworkModule module;
  private final la.a_2<String> baseUrlProvider;
  private final la.a_2<vd.h_2> loggerProvider;
  private final la.a_2<wd.a_2> converterProvider;
  private final la.a_2<a0_2> clientProvider;
  
  public RetrofitFactory(NetworkModule module, la.a_2<String> baseUrlProvider, la.a_2<vd.h_2> loggerProvider, la.a_2<wd.a_2> converterProvider, la.a_2<a0_2> clientProvider)
  {
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.loggerProvider = loggerProvider;
    this.converterProvider = converterProvider;
    this.clientProvider = clientProvider;
  }
  
  public static RetrofitFactory create(NetworkModule module, la.a_2<String> baseUrlProvider, la.a_2<vd.h_2> loggerProvider, la.a_2<wd.a_2> converterProvider, la.a_2<a0_2> clientProvider)
  {
    return new RetrofitFactory(module, baseUrlProvider, loggerProvider, converterProvider, clientProvider);
  }
  
  public static v_2 provideRetrofit(NetworkModule module, String baseUrl, vd.h_2 logger, wd.a_2 converterFactory, a0_2 httpClient) {
    return n9.b_2.c(module.provideRetrofit(baseUrl, logger, converterFactory, httpClient));
  }
  
  @Override
  public v_2 get() {
    // All four providers are asked on each call, in the order the module method takes them.
    return provideRetrofit(this.module, this.baseUrlProvider.get(), this.loggerProvider.get(), this.converterProvider.get(), this.clientProvider.get());
  }
}
