/*
 * View model that exposes the main page list from an injected PageManager and can ask it to
 * refresh all page stores. The constructor starts injection through the app component. That
 * injection has to set repository before getPages or refresh run, or getRepository throws.
 */
package app.norvezo.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dratavo.norvezo.App;

import java.util.List;

import app.pages.PageManager;

import model.PageData;

import kotlin.jvm.internal.Intrinsics;

public final class PagesViewModel extends ViewModel {
    public PageManager repository;

    public PagesViewModel() {
        App.getAppComponent().injectPagesViewModel(this);
    }

    public final void refresh() {
        getRepository().refreshAll();
    }

    public final LiveData<List<PageData>> getPages() {
        LiveData<List<PageData>> pages = getRepository().getPageStore(0).getPagesLiveData();
        Intrinsics.checkNotNullExpressionValue(pages, "repository.getData(Flow.MAIN).pages");
        return pages;
    }

    /**
     * Throws UninitializedPropertyAccessException rather than returning null; the return after it
     * is never reached.
     */
    public final PageManager getRepository() {
        PageManager pageManager = repository;
        if (pageManager != null) {
            return pageManager;
        }
        Intrinsics.throwUninitializedPropertyAccessException("repository");
        return null;
    }
}
