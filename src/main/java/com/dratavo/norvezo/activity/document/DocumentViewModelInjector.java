/*
 * Assigns a PageManager straight into a DocumentViewModel's repository field, replacing whatever
 * its constructor injection supplied.
 */
package com.dratavo.norvezo.activity.document;

import androidx.annotation.NonNull;

import app.pages.PageManager;

public final class DocumentViewModelInjector {

    public static void injectRepository(
            @NonNull DocumentViewModel model,
            @NonNull PageManager repository) {
        model.repository = repository;
    }
}
