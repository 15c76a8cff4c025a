package app.di;

import api.ApiService;

import ud.v_2;

/**
 * Builds the ApiService from the object that retrofitProvider supplies.
 */
public final class ServiceFactory implements la.a_2
{
  private final NetworkModule module;
  
  private final la.a_2<v_2> retrofitProvider;
  
  public ServiceFactory(NetworkModule module, la.a_2<v_2> retrofitProvider)
  {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }
  
  public static ApiService provideService(NetworkModule module, v_2 retrofit) {
	  return n9.b_2.c(module.provideApiService(retrofit));
  }
  public static ServiceFactory create(NetworkModule module, la.a_2<v_2> retrofitProvider)
  {
    return new ServiceFactory(module, retrofitProvider);
  }
  @Override
  public ApiService get() {
	  // Asks retrofitProvider for its value on every call.
	  return provideService(this.module, this.retrofitProvider.get());
  }
}
