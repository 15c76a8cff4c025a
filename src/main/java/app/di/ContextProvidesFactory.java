package app.di;

import android.content.Context;

/**
 * Returns the single context held by the module, so every get() yields the same object.
 */
public final class ContextProvidesFactory implements la.a_2
{
  private final ContextModule module;
  
  public ContextProvidesFactory(ContextModule module) {
    this.module = module;
  }
  
  public static Context provideContext(ContextModule module) {
    return n9.b_2.c(module.getContext());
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
