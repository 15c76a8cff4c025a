/*
 * Dagger provider for the API base URL. get() reads the context from its provider and passes it to
 * NetworkModule.provideBaseUrl.
 */
package app.di;

import android.content.Context;

public final class BaseUrlFactory implements javax.inject.Provider
{
  private final NetworkModule module;
  private final javax.inject.Provider<Context> contextProvider;
  
  public BaseUrlFactory(NetworkModule module, javax.inject.Provider<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }
  
  public static BaseUrlFactory create(NetworkModule module, javax.inject.Provider<Context> contextProvider)
  {
    return new BaseUrlFactory(module, contextProvider);
  }
  
  public static String provideBaseUrl(NetworkModule module, Context context)
  {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideBaseUrl(context));
  }
  
  @Override
  public String get() {
    // The context provider is asked on every call; any caching comes from the DoubleCheck wrapper
    // the component places around this factory.
    return provideBaseUrl(this.module, this.contextProvider.get());
  }
}
