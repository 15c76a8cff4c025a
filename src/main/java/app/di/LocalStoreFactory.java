/*
 * Provider that asks StoreModule for a new FilterRegistry on each get(). The component wraps it,
 * so one registry is shared, and a null from the module throws NullPointerException.
 */
package app.di;

import app.pages.FilterRegistry;

public final class LocalStoreFactory implements javax.inject.Provider
{
  private final StoreModule module;
  
  public LocalStoreFactory(StoreModule module)
  {
    this.module = module;
  }
  
  public static LocalStoreFactory create(StoreModule module)
  {
    return new LocalStoreFactory(module);
  }
  
  public static FilterRegistry provideFilterRegistry(StoreModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createFilterRegistry());
  }
  
  @Override
  public FilterRegistry get() {
    return provideFilterRegistry(this.module);
  }
}
