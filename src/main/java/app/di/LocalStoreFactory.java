package app.di;

import app.pages.FilterRegistry;

/**
 * Supplies the FilterRegistry. It needs only the module, so it is the one store built without a
 * context.
 */
public final class LocalStoreFactory implements la.a_2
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
  
  public static FilterRegistry provideLocalStore(StoreModule module) {
    return n9.b_2.c(module.createLocalStore());
  }
  
  @Override
  public FilterRegistry get() {
    return provideLocalStore(this.module);
  }
}
