/*
 * Provider that returns the Context stored in a ContextModule, so other factories can take the
 * context as a provider. A null context in the module makes get() throw NullPointerException.
 */
package app.di;

import android.content.Context;

public final class ContextProvidesFactory implements javax.inject.Provider
{
  private final ContextModule module;
  
  public ContextProvidesFactory(ContextModule module) {
    this.module = module;
  }
  
  public static Context provideContext(ContextModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.getContext());
  }
  
  public static ContextProvidesFactory create(ContextModule module)
  {
    return new ContextProvidesFactory(module);
  }
  
  @Override
  public Context get() {
    return provideContext(this.module);
  }
}
