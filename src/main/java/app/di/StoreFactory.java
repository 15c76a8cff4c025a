package app.di;

import android.content.Context;

import app.pages.PageManager;

/**
 * Supplies a PageManager built by the module from the provider's context; get() creates a new one
 * each time.
 */
public final class StoreFactory implements la.a_2 {
	private final StorageModule module;
	private final la.a_2<Context> contextProvider;

	public StoreFactory(StorageModule module,
			la.a_2<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	public static StoreFactory create(StorageModule module,
			la.a_2<Context> contextProvider) {
		return new StoreFactory(module, contextProvider);
	}

	public static PageManager provideDataStore(StorageModule module,
			Context context) {
		return n9.b_2
				.c(module.provideDataStore(context));
	}

	@Override
	public PageManager get() {
		return provideDataStore(this.module, this.contextProvider.get());
	}
}
