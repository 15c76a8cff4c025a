package app.pages;

import android.net.Uri;

import androidx.lifecycle.LiveData;

import model.PageData;

import java.util.List;

import o9.b_2;
import o9.p_2;

/**
 * Positions in these methods are indexes into the list returned by getPages(). The live-data view
 * carries that same list.
 */
public interface PageStore {
   List<PageData> getPages();
   void swapPages(int a, int b);
   void setPage(int position, PageData page);
   void deletePage(int pageIndex);
   void addPage(PageData page);
   void addImages(List<Uri> list);
   void refreshLiveData();
   p_2<List<PageData>> replacePages(List<PageData> pages);
   void setChangeListener(DatabasePageStore.ChangeListener listener);
   PageData getPage(int pageIndex);
   b_2 saveChanges();
   void insertPages(int pos, List<PageData> pages);
   LiveData<List<PageData>> getPagesLiveData();
   b_2 clearPages();
   void removeLast(int pages);
   int size();
}
