/*
 * Loads every stored document with its pages and exposes one DirectoryState through LiveData, plus
 * a loading flag as an Rx subject. Switching the view mode and receiving documents both change
 * that state object in place and then post it again with setValue, so observers keep getting the
 * same instance. loadDocuments runs its queries on the database executor and delivers the result
 * on the main thread, which setValue requires.
 */
package directory;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.database.DocumentsDatabase;

import app.dao.DocumentDate;
import app.dao.ItemPageData;
import app.pages.PageManager;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

public final class DirectoryViewModel extends ViewModel {
    private DirectoryState state;
    public PageManager repository;
    private MutableLiveData<DirectoryState> stateLiveData;
    private final DocumentsDatabase database;
    private final BehaviorSubject<Boolean> loadingSubject;

    public DirectoryViewModel() {
        this.stateLiveData = new MutableLiveData<>();
        this.database = DocumentsDatabase.Companion.getInstance();
        this.loadingSubject = BehaviorSubject.create();
        // The app component fills the public repository field here, and refresh dereferences it
        // without a null check.
        App.getAppComponent().inject(this);
        // The screen starts in List mode with no pages.
        this.state = new DirectoryState(ViewMode.List, null);
    }

    /**
     * True selects List and false selects Grid; the state is republished even if it is null.
     */
    public final void setListView(boolean flag) {
        DirectoryState current = this.state;
        if (current != null) {
            ViewMode mode;
            if (flag) {
                mode = ViewMode.List;
            } else {
                mode = ViewMode.Grid;
            }

            current.setViewMode(mode);
        }

        this.stateLiveData.setValue(this.state);
    }

    /**
     * Grid becomes List and List becomes Grid; a null mode is left as it is but is still
     * republished.
     */
    public final void toggleViewMode() {
        DirectoryState current = this.state;
        ViewMode viewMode = current != null ? current.getViewMode() : null;

        if (viewMode == ViewMode.Grid) {
            current = this.state;
            if (current != null) {
                current.setViewMode(ViewMode.List);
            }
        } else {
            current = this.state;
            if ((current != null ? current.getViewMode() : null) == ViewMode.List && (current = this.state) != null) {
                current.setViewMode(ViewMode.Grid);
            }
        }
        this.stateLiveData.setValue(this.state);
    }

    public final BehaviorSubject<Boolean> getLoadingSubject() {
        return this.loadingSubject;
    }

    public final PageManager getRepository() {
        return this.repository;
    }

    public final MutableLiveData<DirectoryState> getStateLiveData() {
        return this.stateLiveData;
    }

    public final void loadDocuments() {
        // Each document date triggers its own page query. flatMap merges the results without
        // keeping the source order, and toList collects them into one list. The loading flag turns
        // true on subscribe and false in doFinally, after either success or error. A failure in
        // any one date's query fails the whole load, so the error is only logged and the state
        // keeps its old pages.
        this.database.getDocumentDao().getAllDocuments()
                .flattenAsObservable(list -> list)
                .flatMap(documentDate -> getPagesForDate(documentDate))
                .toList()
                .subscribeOn(DocumentsDatabase.Companion.getExecutor())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> this.loadingSubject.onNext(Boolean.TRUE))
                .doFinally(() -> this.loadingSubject.onNext(Boolean.FALSE))
                .subscribe(documents -> {
                    DirectoryState current = this.state;
                    if (current != null) {
                        current.setPages(documents);
                    }

                    // Republishing the same object after the in-place change is what notifies
                    // observers.
                    this.stateLiveData.setValue(this.state);
                    Log.e("initDocuments", String.valueOf(documents.size()));
                }, error -> Log.e("initDocuments", String.valueOf(error.getMessage())));
    }

    /**
     * Wraps one date's pages, together with that date and its name, into a single ItemPageData;
     * query errors are logged and then passed on to loadDocuments' error handler.
     */
    private ObservableSource<ItemPageData> getPagesForDate(DocumentDate documentDate) {
        return this.database.getDocumentDao().getPagesByDocumentDate(documentDate.getDate())
                .doOnError(error -> Log.e("PagesByDocumentDate", String.valueOf(error.getMessage())))
                .map(pageDataList -> new ItemPageData(documentDate.getDate(), documentDate.getName(), pageDataList))
                .toObservable();
    }

    /**
     * Only delegates to the repository; it does not reload documents or update the state.
     */
    public final void refresh() {
        this.getRepository().refreshAll();
    }

}
