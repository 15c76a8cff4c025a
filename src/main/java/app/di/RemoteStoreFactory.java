package app.di;

import android.content.Context;

import app.pages.PaperSizeRegistry;

/**
 * Supplies the PaperSizeRegistry built from the provider's context; get() asks for the context and
 * creates a new registry on each call.
 */
public final class RemoteStoreFactory implements la.a_2
{
  private final StoreModule module;
  private final la.a_2<Context> contextProvider;
  
  public RemoteStoreFactory(StoreModule module, la.a_2<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }
  
  public static RemoteStoreFactory create(StoreModule module, la.a_2<Context> contextProvider)
  {
    return new RemoteStoreFactory(module, contextProvider);
  }
  
  public static PaperSizeRegistry provideRemoteStore(StoreModule module, Context context) {
    return n9.b_2.c(module.createRemoteStore(context));
  }
  
  @Override
  public PaperSizeRegistry get() {
    return provideRemoteStore(this.module, this.contextProvider.get());
  }
}
