package app.di;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Supplies the default SharedPreferences for the provider's context. This is a separate file from
 * "apiSharedPrefs", which holds the API host.
 */
public final class PreferencesFactory implements la.a_2
{
  private final StorageModule module;
  private final la.a_2<Context> contextProvider;
  
  public PreferencesFactory(StorageModule module, la.a_2<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }
  
  public static PreferencesFactory create(StorageModule module, la.a_2<Context> contextProvider)
  {
    return new PreferencesFactory(module, contextProvider);
  }
  
  public static SharedPreferences providePreferences(StorageModule module, Context context)
  {
    return n9.b_2.c(module.provideSharedPreferences(context));
  }
  
  @Override
  public SharedPreferences get() {
    return providePreferences(this.module, this.contextProvider.get());
  }
}
