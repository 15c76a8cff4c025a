/*
 * Wraps a DatabasePageStore made at construction and edits its pages for callers: signatures added
 * to or removed from pages, format ids set on one or all pages, and the list emptied. Each such
 * edit changes the page objects in place and then calls refreshLiveData, which posts the list and
 * rewrites the stored copy. A separate list of selected strings is created on first use and can be
 * toggled, replaced or joined into one text.
 */
package app.pages;

import android.content.Context;

import model.PageData;
import app.signature.SignatureData;

import java.util.ArrayList;
import java.util.List;

public class PageManager {



    private Context context;
    private PageStore store;
    private List<String> selection;
    private boolean notifyEnabled = true;



    public PageManager(Context context){
        this.context = context;
        // initStore builds a new store, so calling it again later drops the current in-memory
        // pages for an empty store.
        initStore();
    }




    private void enableNotifications(){
        notifyEnabled = true;
    }









    /**
     * A bad pageIndex throws before anything changes; refreshLiveData then publishes and re-saves
     * all pages with the added signature.
     */
    public void addPageItem(int pageIndex, SignatureData item) {
        PageData page = store.getPages().get(pageIndex);
        page.signatures.add(item);
        store.refreshLiveData();
    }

    public int refreshAll(){
        notifyChanged();
        return -1;
    }


    public void resetSelection(){
        selection = new ArrayList<>();
    }

    /**
     * Each selected string is followed by two newlines, so a selection of a and b gives a, blank
     * line, b, blank line; no selection gives an empty string.
     */
    public String joinSelection(){
        StringBuilder sb = new StringBuilder();
        if(selection!=null) {
            for (String s : selection) {
                sb.append(s).append("\n\n");
            }
        }
        return sb.toString();
    }

    public List<String> getSelection() {
        if(selection==null) selection = new ArrayList<>();
        return selection;
    }

    public PageStore getPageStore(int pageIndex) {
        return store;
    }


    public List<PageData> getPages(){
       return store.getPages();
    }

    public void initStore() {
        this.store = new DatabasePageStore(context);
        // The listener only sets notifyEnabled back to true after each store change.
        this.store.setChangeListener(() -> enableNotifications());

    }


    public void disableNotifications(){
        notifyEnabled = false;
    }

    public void toggleSelection(String text){
        if(selection == null) selection = new ArrayList<>();
        // A string already present is removed (its first occurrence), otherwise it is added.
        if(selection.contains(text)) selection.remove(text);
        else selection.add(text);
    }

    public void removePageItem(SignatureData signatureData){
        List<PageData> pages = store.getPages();
        for(int i=0;i<pages.size();i++){
            PageData page = pages.get(i);
            List<SignatureData> list = page.signatures;
            // Only the first page holding an equal signature loses it; the store is refreshed and
            // saved even when no page matched.
            if(list.contains(signatureData)){
                list.remove(signatureData);
                break;
            }
        }
        store.refreshLiveData();
    }

    public void setSelection(List<String> selection) {
        this.selection = selection;
    }

    public void setStore(DatabasePageStore databasePageStore) {
        store = databasePageStore;
        notifyChanged();
    }






    public void setPageFormat(int formatId, int position, boolean all){
        List<PageData> pages = store.getPages();
        // An empty store returns before position is used; otherwise a bad position throws when all
        // is false.
        if(pages.isEmpty()) return;
        if(all) {
            for(PageData page:pages) page.setNewCameraFormatId(formatId);
        } else {
            pages.get(position).setNewCameraFormatId(formatId);
        }
        store.refreshLiveData();
    }


    public void notifyChanged() {
        store.refreshLiveData();
    }

    /**
     * Starts the next document with no pages: empties the store's list, publishes it and clears
     * the scan database. The page files stay, since a saved document may still use them.
     */
    public void clear() {
        store.getPages().clear();
        store.refreshLiveData();
    }
}
