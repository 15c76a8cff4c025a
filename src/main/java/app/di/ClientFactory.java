package app.di;

import android.content.Context;

import api.ApiService;
import api.PdfService;

/**
 * Builds a PdfService from the context and ApiService given by the two providers.
 */
public final class ClientFactory implements la.a_2
{
  private final NetworkModule module;
  
  private final la.a_2<Context> contextProvider;
  
  private final la.a_2<ApiService> apiServiceProvider;
  
  public ClientFactory(NetworkModule module, la.a_2<Context> contextProvider, la.a_2<ApiService> apiServiceProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
  }
  
  public static PdfService provideApiClient(NetworkModule module, Context context, ApiService apiService) {
	  return n9.b_2.c(module.provideApiClient(context, apiService));
  }
  
  public static ClientFactory create(NetworkModule module, la.a_2<Context> contextProvider, la.a_2<ApiService> apiServiceProvider)
  {
    return new ClientFactory(module, contextProvider, apiServiceProvider);
  }
  
  @Override
  public PdfService get() {
	  // Each call asks both providers and has the module create a new PdfService.
	  return provideApiClient(this.module, this.contextProvider.get(), this.apiServiceProvider.get());
  }
}
