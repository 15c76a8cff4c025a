/*
 * Sets the view model's page manager straight into its field; this must happen before any
 * SignatureViewModel method reads the repository.
 */
package app.signature;

import app.pages.PageManager;

/**
 * Used internally for inject.
 */
public final class RepositoryBinder {
    public static void setRepository(SignatureViewModel viewModel, PageManager pageManager) {
        viewModel.repository = pageManager;
    }
}
