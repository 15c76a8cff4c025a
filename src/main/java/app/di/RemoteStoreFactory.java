/*
 * Provider that builds a PaperSizeRegistry from StoreModule and the context from its provider,
 * asking both on every get(). The component caches it, so FlowViewModel, PdfExportViewModel and
 * getPaperSizeRegistry share one registry. A null from the module throws NullPointerException.
 */
package app.di;

import android.content.Context;

import app.pages.PaperSizeRegistry;

public final class RemoteStoreFactory implements javax.inject.Provider
{
  private final StoreModule module;
  private final javax.inject.Provider<Context> contextProvider;
  
  public RemoteStoreFactory(StoreModule module, javax.inject.Provider<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }
  
  public static RemoteStoreFactory create(StoreModule module, javax.inject.Provider<Context> contextProvider)
  {
    return new RemoteStoreFactory(module, contextProvider);
  }
  
  public static PaperSizeRegistry providePaperSizeRegistry(StoreModule module, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createPaperSizeRegistry(context));
  }
  
  @Override
  public PaperSizeRegistry get() {
    return providePaperSizeRegistry(this.module, this.contextProvider.get());
  }
}
