/*
 * View model that exposes, as LiveData, the joined text of the current selection from an injected
 * PageManager. The text is read only once, in the constructor, so later selection changes do not
 * update it here.
 */
package app.norvezo.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dratavo.norvezo.App;

import app.pages.PageManager;

import kotlin.jvm.internal.Intrinsics;

public final class RecognizedTextViewModel extends ViewModel {
    public PageManager repository;
    private final MutableLiveData<String> textLiveData = new MutableLiveData<>();

    public RecognizedTextViewModel() {
        App.getAppComponent().injectRecognizedTextViewModel(this);
        // Injection has to set repository first; otherwise getRepository throws before any value
        // is set.
        textLiveData.setValue(getRepository().joinSelection());
    }

    public final LiveData<String> getText() {
        return textLiveData;
    }

    public final PageManager getRepository() {
        PageManager pageManager = repository;
        if (pageManager != null) {
            return pageManager;
        }
        Intrinsics.throwUninitializedPropertyAccessException("repository");
        return null;
    }
}
