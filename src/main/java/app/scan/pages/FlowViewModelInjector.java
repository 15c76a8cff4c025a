/*
 * Static setters that fill FlowViewModel's package-private fields with the context, paper size
 * registry and page manager.
 */
package app.scan.pages;

import android.content.Context;

import app.pages.PageManager;
import app.pages.PaperSizeRegistry;

public final class FlowViewModelInjector {
	public static void injectContext(FlowViewModel viewModel,
			Context context) {
		viewModel.context = context;
	}

	public static void injectPageStore(FlowViewModel viewModel,
			PaperSizeRegistry registry) {
		viewModel.pageStore = registry;
	}

	public static void injectFlowRepository(FlowViewModel viewModel,
			PageManager manager) {
		viewModel.flowManager = manager;
	}
}
