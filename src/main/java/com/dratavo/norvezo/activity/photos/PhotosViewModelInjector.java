/*
 * Sets a PhotosViewModel's repository directly, replacing whatever page manager its constructor
 * injected.
 */
package com.dratavo.norvezo.activity.photos;

import app.pages.PageManager;

public final class PhotosViewModelInjector {
    public static void injectRepository(
        PhotosViewModel viewModel, PageManager repository
    ) {
        viewModel.repository = repository;
    }
}
