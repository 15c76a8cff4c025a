/*
 * Sets a view model's repository field to the given page manager.
 */
package directory;

import app.pages.PageManager;

public final class DirectoryViewModelInjector {
    public static void inject(DirectoryViewModel viewModel, PageManager repository) {
        viewModel.repository = repository;
    }
}
