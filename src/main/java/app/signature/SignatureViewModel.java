/*
 * View model that passes signature saves and removals, and page queries, on to a PageManager. The
 * constructor calls the app component's injectSignature. repository must be set, for example
 * through RepositoryBinder, before any other method runs.
 */
package app.signature;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dratavo.norvezo.App;

import java.util.List;

import model.PageData;
import app.pages.PageManager;

import kotlin.jvm.internal.Intrinsics;

public final class SignatureViewModel extends ViewModel {

    public PageManager repository;

    public SignatureViewModel() {
        App.getAppComponent().injectSignature(this);
    }

    public final void saveSignature(int position, SignatureData signatureData) {
        Intrinsics.checkNotNullParameter(signatureData, "signatureData");
        getRepository().addPageItem(position, signatureData);
    }

    public final LiveData<List<PageData>> getPagesLiveData() {
        // Reads the pages LiveData of page store 0; a null result throws.
        LiveData<List<PageData>> data = getRepository().getPageStore(0).getPagesLiveData();
        Intrinsics.checkNotNullExpressionValue(data, "repository.getData(Flow.MAIN).pages");
        return data;
    }

    public final List<PageData> getPagesList() {
        List<PageData> pages = getRepository().getPages();
        Intrinsics.checkNotNullExpressionValue(pages, "repository.pagesList");
        return pages;
    }

    public final void removeSignature(SignatureData signatureData) {
        Intrinsics.checkNotNullParameter(signatureData, "signatureData");
        getRepository().removePageItem(signatureData);
    }

    /**
     * Returns the set manager, or throws UninitializedPropertyAccessException when repository was
     * never set; the null return after that call is never reached.
     */
    public final PageManager getRepository() {
        PageManager pageManager = this.repository;
        if (pageManager != null) {
            return pageManager;
        }
        Intrinsics.throwUninitializedPropertyAccessException("repository");
        return null;
    }
}
