/*
 * Provider for PageManager. get() reads the context and has StorageModule construct a new
 * PageManager, throwing NullPointerException on null. The component caches it, so every view model
 * given a PageManager receives the same instance.
 */
package app.di;

import android.content.Context;

import app.pages.PageManager;

public final class StoreFactory implements javax.inject.Provider {
	private final StorageModule module;
	private final javax.inject.Provider<Context> contextProvider;

	public StoreFactory(StorageModule module,
			javax.inject.Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	public static StoreFactory create(StorageModule module,
			javax.inject.Provider<Context> contextProvider) {
		return new StoreFactory(module, contextProvider);
	}

	public static PageManager provideDataStore(StorageModule module,
			Context context) {
		return dagger.internal.Preconditions
				.checkNotNullFromProvides(module.provideDataStore(context));
	}

	@Override
	public PageManager get() {
		return provideDataStore(this.module, this.contextProvider.get());
	}
}
