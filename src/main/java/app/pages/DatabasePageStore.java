/*
 * Keeps the editor's pages in one in-memory list and publishes that same list object through
 * LiveData and a single change listener. It also mirrors the list into the scan database. Most
 * edits change the list, post it, call the listener, then call persistChanges, which wipes the
 * stored pages and writes the given list back with its signatures on the database dispatcher.
 * replacePages and deletePages instead return a Single that does the same and then reads the
 * stored pages back. removeAllPages and clearPages return Completables, and none of these returned
 * chains touches the database until it is subscribed.
 */
package app.pages;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.data.PageDataRepository;

import model.PageData;

import app.signature.SignatureData;

import app.util.FileUtils;

import com.dratavo.norvezo.temporarydatabase.TempDocDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DatabasePageStore implements PageStore{


    public interface ChangeListener{
        void onChanged();
    }

    private Context context;
    /**
     * The one list handed out by getPages and posted to liveData; code that edits it directly has
     * to call refreshLiveData to publish and store the change.
     */
    private List<PageData> pages;
    private PageDataRepository database;
    /**
     * Only one listener is held; setChangeListener replaces any earlier one.
     */
    private ChangeListener listener;
    private MutableLiveData<List<PageData>> liveData;


    public DatabasePageStore(Context context){
        this.context = context;
        this.pages = new ArrayList<>();
        liveData = new MutableLiveData<>();
        // setValue gives observers the list at once and must run on the main thread, so the
        // constructor is expected there; later changes use postValue, which may be called from any
        // thread and is delivered on the main thread.
        liveData.setValue(this.pages);
        database = TempDocDatabase.Companion.getDatabase().pageDao();
    }

    public void addAllPages(List<PageData> newPages){
        // Any exception, such as a null list, is printed and swallowed here instead of reaching
        // the caller.
        try{
            pages.addAll(newPages);
            liveData.postValue(pages);
            if(listener !=null){
                listener.onChanged();
            }
            persistChanges(newPages);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // Clears the stored data, then saves the given pages and their signatures
    public void persistChanges(List<PageData> newPages){
        // Filled inside map as each page is visited; each signature first gets its page's id so it
        // is linked to that page when inserted after the pages.
        List<SignatureData> signatureData = new ArrayList<>();
                // Clearing runs first, so the save replaces the stored data rather than merging
                // with it; the page list is emitted once and flattened into single pages.
                database.clearAllData().andThen(Observable.just(newPages))
                .flatMapIterable(list->list)
                .map(pageData -> {
                    for(SignatureData data:pageData.signatures){
                        data.setPageId(pageData.id);
                    }
                    signatureData.addAll(pageData.signatures);
                    return pageData;
                }).toList()
                .flatMapCompletable(list->saveToDatabase(newPages, list))
                .andThen(database.insertSignatures(signatureData))
                .subscribeOn(TempDocDatabase.Companion.getFirstDispatcher())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(()->Log.d("Temp_DB_UPDATE", "success"), throwable -> Log.e("Temp_DB_UPDATE", String.valueOf(throwable.getMessage())));
    }


    /**
     * Same steps as persistChanges but returned unsubscribed; the Single emits the pages as read
     * back from the database with their signatures, delivered on the main thread.
     */
    public Single<List<PageData>> persistReplacement(List<PageData> newPages){
        List<SignatureData> signatureData = new ArrayList<>();
        return database.clearAllData().andThen(Observable.just(newPages))
                .flatMapIterable(list->list)
                .map(pageData -> {
                    for(SignatureData data:pageData.signatures){
                        data.setPageId(pageData.id);
                    }
                    signatureData.addAll(pageData.signatures);
                    return pageData;
                }).toList()
                .flatMapCompletable(list->replaceInDatabase(newPages, list))
                .andThen(database.insertSignatures(signatureData))
                .andThen(database.getPagesDataWithSignatures())
                .subscribeOn(TempDocDatabase.Companion.getFirstDispatcher())
                .observeOn(AndroidSchedulers.mainThread());
    }


    @Override
    public void removeLast(int pages){
        // Asking for more pages than exist just empties the list, since removal is skipped once it
        // is empty; with 2 pages and pages=5, both go.
        for(int i=0;i<pages;i++){
            if(!this.pages.isEmpty())this.pages.remove(this.pages.size()-1);
        }
        liveData.postValue(this.pages);
        persistChanges(this.pages);
    }


    @Override
    public void insertPages(int pos, List<PageData> newPages){
        List<PageData> finalArray = new ArrayList<>();
        // j is the index value given to the next page placed at or after pos. With pos=1 and two
        // new pages, those get index 1 and 2, and the page at i=2 then gets 3; pages before pos
        // keep their index.
        int j = pos;
        for(int i=0;i<pages.size();i++){
            if(i<pos){
                finalArray.add(pages.get(i));
            }
            else if (i == pos){
                for(PageData inner:newPages) {
                    inner.index = j;
                    finalArray.add(inner);
                    j++;
                }
            }
            else {
                PageData outer = pages.get(i);
                outer.index = j;
                finalArray.add(pages.get(i));
                j++;
            }
        }
        // The contents are replaced in place so getPages callers and the LiveData keep the same
        // list object.
        pages.clear();
        pages.addAll(finalArray);
        liveData.postValue(pages);
        if(listener != null){
            listener.onChanged();
        }
        persistChanges(this.pages);
    }



    /**
     * The list argument is unused; it only lets this method serve as the flatMapCompletable
     * function.
     */
    private CompletableSource clearDatabase(List list) {
        return database.clearAllData();
    }

    private ObservableSource<List<PageData>> deletePageFiles(List pagesOrph) {
        // Empties the list it is given. Called from removeAllPages, that list is the live pages list,
        // so every page leaves memory.
        while(!pagesOrph.isEmpty()) {
            PageData data = (PageData)pagesOrph.remove(0);
            if(data.hasLocalFile()) {
                FileUtils.deleteFile(this.context, data.getImageUri());
            }
        }

        // Emits the same list object, now empty, to the following steps.
        return Observable.just(pagesOrph);
    }

    // Removes every page, deleting its local file, then clears the stored data
    @Override
    public Completable removeAllPages() {
        // Page files are deleted on the database dispatcher set by subscribeOn, the listener is
        // told on the main thread, and the clear runs back on the dispatcher.
        return Observable.just(pages)
                .flatMap(this::deletePageFiles)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(list -> {
                    notifyListener(list);
                })
                .observeOn(TempDocDatabase.Companion.getFirstDispatcher())
                .flatMapCompletable(this::clearDatabase)
                .subscribeOn(TempDocDatabase.Companion.getFirstDispatcher())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The argument is ignored; the store's own list is posted instead.
     */
    private void notifyListener(List ignored) {
        liveData.postValue(pages);
        if(listener != null)listener.onChanged();
    }

    @Override
    public void deletePage(int pageIndex) {
        try{
            // A bad index throws here and the catch prints it, so the list, files and database
            // stay unchanged.
            PageData page = pages.get(pageIndex);
            // The file is deleted before the page leaves the list; remove(page) takes out the
            // first page equal to it.
            if(page.hasLocalFile()) FileUtils.deleteFile(context, page.getImageUri());
            pages.remove(page);
            liveData.postValue(pages);
            if(listener !=null){
                listener.onChanged();
            }
            persistChanges(pages);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public List<PageData> getPages() {
        return pages;
    }

    @Override
    public void swapPages(int a, int b) {
        // This moves the page at a to b, shifting the pages between by one. For a=0 and b=2,
        // [A,B,C,D] becomes [B,C,A,D]. Every position from a to b then takes back the index value
        // it held before.
        int first = Math.min(a, b);
        // One slot per position from min(a,b) to max(a,b) inclusive, so a=0 and b=2 save three
        // index values.
        int[] oldOrders = new int[Math.abs(a - b) + 1];
        for(int i = 0;i < oldOrders.length;i++) oldOrders[i] = pages.get(first + i).index;
        if(a < b){
            for(int i = a;i < b;i++){
                // Each swap moves the page one step toward b; for a equal to b neither loop runs
                // and nothing moves.
                Collections.swap(pages, i, i + 1);
            }
        }else {
            for(int i = a;i > b;i--){
                Collections.swap(pages, i, i - 1);
            }
        }
        for(int i = 0;i < oldOrders.length;i++) pages.get(first + i).index = oldOrders[i];
        liveData.postValue(pages);
        if(listener != null){
            listener.onChanged();
        }
        persistChanges(pages);
    }

    @Override
    public Single<List<PageData>> replacePages(List<PageData> p) {
          // Memory and listeners change now; the database follows only once the returned Single is
          // subscribed.
          pages.clear();
          pages.addAll(p);
          liveData.postValue(pages);
          if(listener != null){
              listener.onChanged();
          }
          return persistReplacement(p);
    }

    /**
     * Takes the given pages (matched by equals) out of the list and leaves their files alone.
     * Memory and listeners update at once; the returned chain stores the remaining pages and
     * reads them back.
     */
    @Override
    public Single<List<PageData>> deletePages(List<PageData> deleted) {
        pages.removeAll(deleted);
        liveData.postValue(pages);
        if(listener != null){
            listener.onChanged();
        }
        return persistReplacement(pages);
    }

    @Override
    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPage(int position, PageData page) {
        try{
            // The old page's local file is deleted before it is replaced; a bad position throws
            // first and the catch leaves everything as it was. This edit is posted but not passed
            // to persistChanges.
            PageData oldPage = pages.get(position);
            if(oldPage.hasLocalFile()) FileUtils.deleteFile(context, oldPage.getImageUri());
            pages.set(position, page);
            liveData.postValue(pages);
            if(listener!=null) listener.onChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public LiveData<List<PageData>> getPagesLiveData() {
        return liveData;
    }


    /**
     * Only pages with no document id lose their local file; the list itself is not changed.
     */
    private ObservableSource<List<PageData>> deleteOrphanFiles(List pagesinner) {
        for(PageData p:(List<PageData>)pagesinner){
            if(p.getDocumentId()==null && p.hasLocalFile()){
                FileUtils.deleteFile(context, p.getImageUri());
            }
        }
        return Observable.just(pagesinner);
    }

    /**
     * Like clearDatabase, the list argument only fits the flatMapCompletable signature.
     */
    private CompletableSource clearStoredPages(List list) {
        return database.clearAllData();
    }


    // Deletes local files of pages without a document, then clears the stored data
    @Override
    public Completable clearPages() {
        // The in-memory list and LiveData are left as they are; only the files and the stored data
        // are cleared.
        return Observable.just(pages).flatMap(this::deleteOrphanFiles)
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(TempDocDatabase.Companion.getFirstDispatcher())
                .flatMapCompletable(this::clearStoredPages)
                .subscribeOn(TempDocDatabase.Companion.getFirstDispatcher());
    }

    /**
     * The mapped list is ignored and newPages is saved instead; both hold the same page objects.
     */
    private CompletableSource saveToDatabase(List<PageData> newPages, List list) {
        return database.savePagesData(newPages);
    }


    @Override
    public void addPage(PageData page) {
        try{
            // Not persisted here; a later refreshLiveData or another edit that calls
            // persistChanges stores it.
            pages.add(page);
            liveData.postValue(pages);
            if(listener != null){
                listener.onChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void addImages(List<Uri> list) {
        List<PageData> newPages = new ArrayList<>();
        for(Uri uri : list) {
            // Each uri becomes an image page sized from getImageSize; an empty uri list adds
            // nothing and stores nothing.
            PageData page = new PageData(PageData.TYPE_IMAGE, uri);
            final Point point = page.getImageSize(uri);
            page.setWidth(point.x);
            page.setHeight(point.y);
            newPages.add(page);
        }
        if(!newPages.isEmpty()) addAllPages(newPages);
    }


    @Override
    public void refreshLiveData(){
        // Used after outside code edits the pages in place; it republishes the list and rewrites
        // the whole stored copy.
        liveData.postValue(pages);
        if(listener!=null){
            listener.onChanged();
        }
        persistChanges(pages);
    }

    @Override
    public PageData getPage(int pageIndex) {
        return pages.get(pageIndex);
    }

    @Override
    public int size() {
        return pages.size();
    }

    /**
     * Same save as saveToDatabase; the parameter named pages shadows the field and is the list
     * given to persistReplacement.
     */
    private CompletableSource replaceInDatabase(List pages, List it) {
        return database.savePagesData(pages);
    }
}
