package app.di;

import android.content.Context;

import api.HttpClientBuilder;

import jb.a0_2;

/**
 * Every method builds a new object on each call. provideHttpClient also needs the client builder
 * and a context.
 */
public class HttpModule
{
  public wd.a_2 provideConverterFactory()
  {
    return wd.a_2.f(new h6.f_2().c().b());
  }
  
  public wb.a_2 provideClientBuilder()
  {
    return new wb.a_2().d(wb.a_2.a_3.NONE);
  }
  
  public a0_2 provideHttpClient(wb.a_2 clientBuilder, Context context)
  {
    return new HttpClientBuilder(clientBuilder, context).build();
  }
  
  public vd.h_2 provideLoggingInterceptor()
  {
    return vd.h_2.d();
  }
}
