package app.di;

import android.content.Context;

import jb.a0_2;

/**
 * Builds the HTTP client from the client builder and context providers. get() asks both on every
 * call and runs a new HttpClientBuilder.
 */
public final class HttpClientFactory implements la.a_2
{
  private final HttpModule module;
  private final la.a_2<wb.a_2> clientBuilderProvider;
  private final la.a_2<Context> contextProvider;
  
  public HttpClientFactory(HttpModule module, la.a_2<wb.a_2> clientBuilderProvider, la.a_2<Context> contextProvider)
  {
    this.module = module;
    this.clientBuilderProvider = clientBuilderProvider;
    this.contextProvider = contextProvider;
  }
  
  public static HttpClientFactory create(HttpModule module, la.a_2<wb.a_2> clientBuilderProvider, la.a_2<Context> contextProvider)
  {
    return new HttpClientFactory(module, clientBuilderProvider, contextProvider);
  }
  
  public static a0_2 provideHttpClient(HttpModule module, wb.a_2 clientBuilder, Context context) {
    return n9.b_2.c(module.provideHttpClient(clientBuilder, context));
  }
  
  @Override
  public a0_2 get() {
    return provideHttpClient(this.module, this.clientBuilderProvider.get(), this.contextProvider.get());
  }
}
