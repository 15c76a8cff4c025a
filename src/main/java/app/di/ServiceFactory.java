/*
 * Provider for ApiService. get() takes the Retrofit from its provider and lets NetworkModule
 * create the interface implementation through Retrofit.create. ClientFactory consumes the result,
 * and a null from the module throws NullPointerException.
 */
package app.di;

import api.ApiService;

import retrofit2.Retrofit;

public final class ServiceFactory implements javax.inject.Provider
{
  private final NetworkModule module;
  
  private final javax.inject.Provider<Retrofit> retrofitProvider;
  
  public ServiceFactory(NetworkModule module, javax.inject.Provider<Retrofit> retrofitProvider)
  {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }
  
  public static ApiService provideService(NetworkModule module, Retrofit retrofit) {
	  return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideApiService(retrofit));
  }
  public static ServiceFactory create(NetworkModule module, javax.inject.Provider<Retrofit> retrofitProvider)
  {
    return new ServiceFactory(module, retrofitProvider);
  }
  @Override
  public ApiService get() {
	  return provideService(this.module, this.retrofitProvider.get());
  }
}
