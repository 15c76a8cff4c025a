package ui.selection;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Map;
import java.util.WeakHashMap;

import app.scan.pages.FlowViewModel;

import model.PageData;

public class SelectionViewModel extends FlowViewModel {
    /**
     * Weak keys: a pending count is dropped once its page is no longer strongly referenced
     * elsewhere.
     */
    private Map<PageData,Integer> pendingCounts = new WeakHashMap<>();
    private MutableLiveData<DirtyFlag> selectionLiveData = new MutableLiveData<>();
    private DirtyFlag dirtyFlag = new DirtyFlag();

    public SelectionViewModel() {
        super();
        selectionLiveData.setValue(dirtyFlag);
    }

    // Returns the pending count if one is set, else the page's own count.
    public int getCount(PageData pageData) {
        if (!pendingCounts.isEmpty()) {
            if (pendingCounts.containsKey(pageData)) {
                return pendingCounts.get(pageData);
            }
        }
        return pageData.getCount();
    }

    public LiveData<DirtyFlag> getSelectionLiveData() {
        return selectionLiveData;
    }

    /**
     * Returns the live map, so caller edits change what getCount and applyPendingCounts see.
     */
    public Map<PageData, Integer> getPendingCounts() {
        return pendingCounts;
    }

    // Writes the pending counts to their pages and refreshes the flow.
    public void applyPendingCounts() {
        if (pendingCounts.isEmpty()) {
            return;
        }
        for (Map.Entry<PageData,Integer> entry : pendingCounts.entrySet()) {
            entry.getKey().setCount(entry.getValue());
        }
        // Cleared after writing so getCount falls back to the pages' own values.
        pendingCounts.clear();
        flowManager.getPageStore(flowIndex).refreshLiveData();
    }

    public boolean setCount(int position, int count) {
        PageData pageData = getPageAt(position);
        if (pageData == null) {
            return false;
        }
        boolean containsKey = pendingCounts.containsKey(pageData);
        // The Integer is unboxed, so counts compare by value; an existing entry is overwritten
        // even with the page's own count.
        if (!containsKey || pendingCounts.get(pageData) != count) {
            if (!containsKey && pageData.getCount() == count) {
                return false;
            }
            pendingCounts.put(pageData, count);
            // The flag is set and handed over only on the first change.
            if (!dirtyFlag.isDirty()){
                dirtyFlag.setDirty(true);
                selectionLiveData.postValue(dirtyFlag);
            }
            return true;
        }
        return false;

    }
}
