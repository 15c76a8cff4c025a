package ui.selection;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Map;
import java.util.WeakHashMap;

import app.scan.pages.FlowViewModel;

import model.PageData;

public class SelectionViewModel extends FlowViewModel {
    /**
     * Weak keys: a pending filter id is dropped once its page is no longer strongly referenced
     * elsewhere.
     */
    private Map<PageData,Integer> pendingFilterIds = new WeakHashMap<>();
    private MutableLiveData<DirtyFlag> selectionLiveData = new MutableLiveData<>();
    private DirtyFlag dirtyFlag = new DirtyFlag();

    public SelectionViewModel() {
        super();
        selectionLiveData.setValue(dirtyFlag);
    }

    // Returns the pending filter id if one is set, else the page's own filter id.
    public int getFilterId(PageData pageData) {
        if (!pendingFilterIds.isEmpty()) {
            if (pendingFilterIds.containsKey(pageData)) {
                return pendingFilterIds.get(pageData);
            }
        }
        return pageData.getFilterId();
    }

    public LiveData<DirtyFlag> getSelectionLiveData() {
        return selectionLiveData;
    }

    /**
     * Returns the live map, so caller edits change what getFilterId and applyPendingFilterIds see.
     */
    public Map<PageData, Integer> getPendingFilterIds() {
        return pendingFilterIds;
    }

    // Writes the pending filter ids to their pages and refreshes the flow.
    public void applyPendingFilterIds() {
        if (pendingFilterIds.isEmpty()) {
            return;
        }
        for (Map.Entry<PageData,Integer> entry : pendingFilterIds.entrySet()) {
            entry.getKey().setFilterId(entry.getValue());
        }
        // Cleared after writing so getFilterId falls back to the pages' own values.
        pendingFilterIds.clear();
        flowManager.getPageStore(flowIndex).refreshLiveData();
    }

    public boolean setFilterId(int position, int filterId) {
        PageData pageData = getPageAt(position);
        if (pageData == null) {
            return false;
        }
        boolean containsKey = pendingFilterIds.containsKey(pageData);
        // The Integer is unboxed, so filter ids compare by value; an existing entry is overwritten
        // even with the page's own filter id.
        if (!containsKey || pendingFilterIds.get(pageData) != filterId) {
            if (!containsKey && pageData.getFilterId() == filterId) {
                return false;
            }
            pendingFilterIds.put(pageData, filterId);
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
