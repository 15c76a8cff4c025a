/*
 * Operations a page list store offers: reads by index, edits that reorder, insert, replace or
 * remove pages, LiveData of the list and a change listener. Bulk removals and replacements return
 * Rx types, so the caller decides when the stored copy is updated.
 */
package app.pages;

import android.net.Uri;

import androidx.lifecycle.LiveData;

import model.PageData;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public interface PageStore {
   List<PageData> getPages();
   void swapPages(int a, int b);
   void setPage(int position, PageData page);
   void deletePage(int pageIndex);
   void addPage(PageData page);
   void addImages(List<Uri> list);
   void refreshLiveData();
   Single<List<PageData>> replacePages(List<PageData> pages);
   void setChangeListener(DatabasePageStore.ChangeListener listener);
   PageData getPage(int pageIndex);
   Completable removeAllPages();
   void insertPages(int pos, List<PageData> pages);
   LiveData<List<PageData>> getPagesLiveData();
   Completable clearPages();
   void removeLast(int pages);
   int size();
   SingleSource<List<PageData>> deletePages(List<PageData> pages);
}
