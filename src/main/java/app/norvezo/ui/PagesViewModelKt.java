/*
 * Static setter that assigns the PageManager to a PagesViewModel's public repository field.
 */
package app.norvezo.ui;

import app.pages.PageManager;

public final class PagesViewModelKt {
    public static void setRepository(PagesViewModel viewModel, PageManager pageManager) {
        viewModel.repository = pageManager;
    }
}
