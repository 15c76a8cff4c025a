/*
 * Provider for the PdfService. get() pulls a context and an ApiService from its two providers and
 * passes them to NetworkModule.provideApiClient, which constructs a new PdfService each time.
 * Reading the ApiService provider may first build the chain behind it: the Retrofit instance, HTTP
 * client and base URL.
 */
package app.di;

import android.content.Context;

import api.ApiService;
import api.PdfService;

public final class ClientFactory implements javax.inject.Provider
{
  private final NetworkModule module;
  
  private final javax.inject.Provider<Context> contextProvider;
  
  private final javax.inject.Provider<ApiService> apiServiceProvider;
  
  public ClientFactory(NetworkModule module, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ApiService> apiServiceProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
  }
  
  public static PdfService provideApiClient(NetworkModule module, Context context, ApiService apiService) {
	  return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideApiClient(context, apiService));
  }
  
  public static ClientFactory create(NetworkModule module, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ApiService> apiServiceProvider)
  {
    return new ClientFactory(module, contextProvider, apiServiceProvider);
  }
  
  @Override
  public PdfService get() {
	  // Java evaluates the arguments left to right, so the context is read before the ApiService.
	  // A null from the module throws NullPointerException.
	  return provideApiClient(this.module, this.contextProvider.get(), this.apiServiceProvider.get());
  }
}
