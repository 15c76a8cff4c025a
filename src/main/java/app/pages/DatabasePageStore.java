package app.pages;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.s_2;

import app.data.PageDataRepository;

import model.PageData;

import app.signature.SignatureData;

import app.util.FileUtils;

import com.dratavo.norvezo.temporarydatabase.TempDocDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o9.b_2;
import o9.d_2;
import o9.j_2;
import o9.m_2;
import o9.p_2;

/**
 * The in-memory list is the source of truth. The same list instance is republished to live data
 * and the listener after each change, and most changes then rewrite the stored data.
 */
public class DatabasePageStore implements PageStore{


    public interface ChangeListener{
        void onChanged();
    }

    private Context context;
    private List<PageData> pages;
    private PageDataRepository database;
    private ChangeListener listener;
    private s_2<List<PageData>> liveData;


    public DatabasePageStore(Context context){
        this.context = context;
        this.pages = new ArrayList<>();
        liveData = new s_2<>();
        liveData.n(this.pages);
        database = TempDocDatabase.Companion.getDatabase().pageDao();
    }

    /**
     * Exceptions are printed and swallowed, so the list may already hold the new pages when
     * persisting fails.
     */
    public void addAllPages(List<PageData> newPages){
        try{
            pages.addAll(newPages);
            liveData.l(pages);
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
        // The chain first clears the stored data, then stamps each signature with its page's id,
        // saves the pages, and then inserts the collected signatures. It runs without a result for
        // the caller; outcomes are only logged.
        List<SignatureData> signatureData = new ArrayList<>();
                database.clearAllData().d(j_2.A(newPages))
                .v(list->list)
                .B(pageData -> {
                    for(SignatureData data:pageData.signatures){
                        data.setPageId(pageData.id);
                    }
                    signatureData.addAll(pageData.signatures);
                    return pageData;
                }).M()
                .k(list->saveToDatabase(newPages, list))
                .c(database.insertSignatures(signatureData))
                .r(TempDocDatabase.Companion.getFirstDispatcher())
                .l(q9.a_2.a())
                .p(()->Log.d("Temp_DB_UPDATE", "success"), throwable -> Log.e("Temp_DB_UPDATE", String.valueOf(throwable.getMessage())));
    }


    /**
     * Same steps as persistChanges, but the chain is returned rather than run here. It ends by
     * reading pages with signatures back.
     */
    public p_2<List<PageData>> persistReplacement(List<PageData> newPages){
        List<SignatureData> signatureData = new ArrayList<>();
        return database.clearAllData().d(j_2.A(newPages))
                .v(list->list)
                .B(pageData -> {
                    for(SignatureData data:pageData.signatures){
                        data.setPageId(pageData.id);
                    }
                    signatureData.addAll(pageData.signatures);
                    return pageData;
                }).M()
                .k(list->replaceInDatabase(newPages, list))
                .c(database.insertSignatures(signatureData))
                .e(database.getPagesDataWithSignatures())
                .u(TempDocDatabase.Companion.getFirstDispatcher())
                .q(q9.a_2.a());
    }


    @Override
    public void removeLast(int pages){
        // Stops once the list is empty, so a count larger than the size just empties it. A zero or
        // negative count still publishes and persists.
        for(int i=0;i<pages;i++){
            if(!this.pages.isEmpty())this.pages.remove(this.pages.size()-1);
        }
        liveData.l(this.pages);
        persistChanges(this.pages);
    }


    @Override
    public void insertPages(int pos, List<PageData> newPages){
        List<PageData> finalArray = new ArrayList<>();
        int j = pos;
        for(int i=0;i<pages.size();i++){
            if(i<pos){
                finalArray.add(pages.get(i));
            }
            else if (i == pos){
                for(PageData inner:newPages) {
                    inner.order = j;
                    finalArray.add(inner);
                    j++;
                }
            }
            else {
                PageData outer = pages.get(i);
                outer.order = j;
                finalArray.add(pages.get(i));
                j++;
            }
        }
        pages.clear();
        pages.addAll(finalArray);
        liveData.l(pages);
        if(listener != null){
            listener.onChanged();
        }
        persistChanges(this.pages);
    }



    /**
     * The list argument is ignored; this returns the clear-all operation.
     */
    private d_2 loadFromDatabase(List list) {
        return database.clearAllData();
    }

    private m_2 deletePageFiles(List pagesOrph) {
        // Empties the list it is given. Called from saveChanges, that list is the live pages list,
        // so every page leaves memory.
        while(!pagesOrph.isEmpty()) {
            PageData data = (PageData)pagesOrph.remove(0);
            if(data.hasLocalFile()) {
                FileUtils.deleteFile(this.context, data.getImageUri());
            }
        }

        return j_2.A(pagesOrph);
    }

    // Removes every page, deleting its local file, then clears the stored data
    @Override
    public b_2 saveChanges() {
        // Files are deleted and the list emptied before listeners hear of it. Only after that is
        // the stored data cleared.
        return j_2.A(pages)
                .p(this::deletePageFiles)
                .C(q9.a_2.a())
                .m(list -> {
                    notifyListener(list);
                })
                .C(TempDocDatabase.Companion.getFirstDispatcher())
                .t(this::loadFromDatabase)
                .r(TempDocDatabase.Companion.getFirstDispatcher())
                .l(q9.a_2.a());
    }

    /**
     * The argument is ignored; the current list is published.
     */
    private void notifyListener(List ignored) {
        liveData.l(pages);
        if(listener != null)listener.onChanged();
    }

    @Override
    public void deletePage(int pageIndex) {
        try{
            // An index out of range is printed and swallowed. The image file is deleted before the
            // page is removed from the list.
            PageData page = pages.get(pageIndex);
            if(page.hasLocalFile()) FileUtils.deleteFile(context, page.getImageUri());
            pages.remove(page);
            liveData.l(pages);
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
        // [A,B,C,D] becomes [B,C,A,D]. Positions a and b then take back the order values they held
        // before.
        int oldOa = pages.get(a).order;
        int oldOb = pages.get(b).order;
        if(a < b){
            for(int i = a;i < b;i++){
                Collections.swap(pages, i, i + 1);
            }
        }else {
            for(int i = a;i > b;i--){
                Collections.swap(pages, i, i - 1);
            }
        }
        pages.get(b).order=oldOb;
        pages.get(a).order=oldOa;
        liveData.l(pages);
        if(listener != null){
            listener.onChanged();
        }
        persistChanges(pages);
    }

    @Override
    public p_2<List<PageData>> replacePages(List<PageData> p) {
          // Memory and listeners update at once; persistence happens only when the returned chain
          // runs.
          pages.clear();
          pages.addAll(p);
          liveData.l(pages);
          if(listener != null){
              listener.onChanged();
          }
          return persistReplacement(p);
    }

    @Override
    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPage(int position, PageData page) {
        try{
            // The old page's file is deleted before it is replaced. Nothing is persisted here.
            PageData oldPage = pages.get(position);
            if(oldPage.hasLocalFile()) FileUtils.deleteFile(context, oldPage.getImageUri());
            pages.set(position, page);
            liveData.l(pages);
            if(listener!=null) listener.onChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public LiveData<List<PageData>> getPagesLiveData() {
        return liveData;
    }


    private m_2 deleteOrphanFiles(List pagesinner) {
        for(PageData p:(List<PageData>)pagesinner){
            // Only pages with no document id lose their files, and the list itself is kept.
            if(p.getDocumentId()==null && p.hasLocalFile()){
                FileUtils.deleteFile(context, p.getImageUri());
            }
        }
        return j_2.A(pagesinner);
    }

    private d_2 loadAllFromDatabase(List list) {
        return database.clearAllData();
    }


    // Deletes local files of pages without a document, then clears the stored data
    @Override
    public b_2 clearPages() {
        // Leaves the in-memory list and the live data as they are.
        return j_2.A(pages).p(this::deleteOrphanFiles)
                .C(q9.a_2.a())
                .C(TempDocDatabase.Companion.getFirstDispatcher())
                .t(this::loadAllFromDatabase)
                .r(TempDocDatabase.Companion.getFirstDispatcher());
    }

    private d_2 saveToDatabase(List<PageData> newPages, List list) {
        return database.savePagesData(newPages);
    }


    @Override
    public void addPage(PageData page) {
        try{
            // Published but not persisted.
            pages.add(page);
            liveData.l(pages);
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
            PageData page = new PageData(PageData.TYPE_IMAGE, uri);
            // Image size is read per uri when the page is built. An empty uri list publishes
            // nothing.
            final Point point = page.getImageSize(uri);
            page.setWidth(point.x);
            page.setHeight(point.y);
            newPages.add(page);
        }
        if(!newPages.isEmpty()) addAllPages(newPages);
    }


    @Override
    public void refreshLiveData(){
        liveData.l(pages);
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
     * The second argument is ignored.
     */
    private d_2 replaceInDatabase(List pages, List it) {
        return database.savePagesData(pages);
    }
}
