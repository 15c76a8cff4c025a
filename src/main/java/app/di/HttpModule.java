/*
 * Creates the HTTP-level parts used by the Retrofit chain: a lenient Gson converter factory, a
 * logging interceptor, an RxJava2 call adapter factory and a client made by HttpClientBuilder. The
 * module holds no state of its own.
 */
package app.di;

import android.content.Context;

import api.HttpClientBuilder;

import okhttp3.OkHttpClient;

/**
 * Every method builds a new object on each call. provideHttpClient also needs the logging
 * interceptor and a context.
 */
public class HttpModule
{
  public retrofit2.converter.gson.GsonConverterFactory provideConverterFactory()
  {
    // setLenient lets Gson accept malformed JSON that strict parsing would reject.
    return retrofit2.converter.gson.GsonConverterFactory.create(new com.google.gson.GsonBuilder().setLenient().create());
  }
  
  public okhttp3.logging.HttpLoggingInterceptor provideLoggingInterceptor()
  {
    // Level NONE logs nothing, so the interceptor handed to the client records no traffic.
    return new okhttp3.logging.HttpLoggingInterceptor().setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);
  }
  
  public OkHttpClient provideHttpClient(okhttp3.logging.HttpLoggingInterceptor loggingInterceptor, Context context)
  {
    return new HttpClientBuilder(loggingInterceptor, context).build();
  }
  
  public retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory provideCallAdapterFactory()
  {
    return retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create();
  }
}
