/*
 * Provider for the app's default SharedPreferences. get() reads the context from its provider and
 * passes it to StorageModule.provideSharedPreferences, and a null result throws
 * NullPointerException. These default preferences are separate from the apiSharedPrefs file that
 * NetworkModule reads for the base URL.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesFactory implements javax.inject.Provider
{
  private final StorageModule module;
  private final javax.inject.Provider<Context> contextProvider;
  
  public PreferencesFactory(StorageModule module, javax.inject.Provider<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }
  
  public static PreferencesFactory create(StorageModule module, javax.inject.Provider<Context> contextProvider)
  {
    return new PreferencesFactory(module, contextProvider);
  }
  
  public static SharedPreferences providePreferences(StorageModule module, Context context)
  {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideSharedPreferences(context));
  }
  
  @Override
  public SharedPreferences get() {
    return providePreferences(this.module, this.contextProvider.get());
  }
}
