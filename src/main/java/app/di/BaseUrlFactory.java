package app.di;

import android.content.Context;

/**
 * Supplies the base URL. Within this class it is read from preferences on every get(), so a
 * changed "api_url" shows up on the next call.
 */
public final class BaseUrlFactory implements la.a_2
{
  private final NetworkModule module;
  private final la.a_2<Context> contextProvider;
  
  public BaseUrlFactory(NetworkModule module, la.a_2<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }
  
  public static BaseUrlFactory create(NetworkModule module, la.a_2<Context> contextProvider)
  {
    return new BaseUrlFactory(module, contextProvider);
  }
  
  public static String provideBaseUrl(NetworkModule module, Context context)
  {
    return n9.b_2.c(module.provideBaseUrl(context));
  }
  
  @Override
  public String get() {
    return provideBaseUrl(this.module, this.contextProvider.get());
  }
}
