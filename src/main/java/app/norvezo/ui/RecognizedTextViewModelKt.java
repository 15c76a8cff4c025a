/*
 * Static setter that assigns the PageManager to a RecognizedTextViewModel's public repository
 * field.
 */
package app.norvezo.ui;

import app.pages.PageManager;

public final class RecognizedTextViewModelKt {
    public static void setRepository(RecognizedTextViewModel viewModel, PageManager pageManager) {
        viewModel.repository = pageManager;
    }
}
