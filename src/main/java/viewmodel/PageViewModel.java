package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Map;
import java.util.WeakHashMap;

import app.scan.pages.FlowViewModel;

import model.PageData;

import ui.selection.DirtyFlag;

/**
 * Pending clean-up choices of the clean-up screen: the cleaned flag chosen per page, kept apart
 * from the pages until applyCleanUp.
 */
public class PageViewModel extends FlowViewModel {
    /**
     * Weak keys: a pending choice is dropped once its page is no longer strongly referenced
     * elsewhere.
     */
    private Map<PageData, Boolean> cleanUpMap = new WeakHashMap<>();
    private MutableLiveData<DirtyFlag> applyEnabledLiveData = new MutableLiveData<>();
    private DirtyFlag dirtyFlag = new DirtyFlag();

    public PageViewModel() {
        super();
        applyEnabledLiveData.setValue(dirtyFlag);
    }

    /**
     * Returns the live map, so the screen and its thumbnails see every pending choice.
     */
    public Map<PageData, Boolean> getCleanUpMap() {
        return cleanUpMap;
    }

    public LiveData<DirtyFlag> getApplyEnabledLiveData() {
        return applyEnabledLiveData;
    }

    /**
     * Returns true when the pending choice of the page changed.
     */
    public boolean setCleaned(int position, boolean cleaned) {
        PageData pageData = getPageAt(position);
        if (pageData == null) {
            return false;
        }
        Boolean pending = cleanUpMap.get(pageData);
        if (pending == null ? pageData.isCleanedUp == cleaned : pending == cleaned) {
            return false;
        }
        cleanUpMap.put(pageData, cleaned);
        // The flag is set and handed over only on the first change.
        if (!dirtyFlag.isDirty()) {
            dirtyFlag.setDirty(true);
            applyEnabledLiveData.postValue(dirtyFlag);
        }
        return true;
    }

    /**
     * The same choice for every page of the flow; true when any page changed.
     */
    public boolean setCleanedForAll(int position, boolean cleaned) {
        boolean changed = false;
        for (int i = 0; i < getPageCount(); i++) {
            changed |= setCleaned(i, cleaned);
        }
        return changed;
    }

    /**
     * Writes the pending choices to their pages and publishes the flow, which saves it.
     */
    public void applyCleanUp() {
        if (cleanUpMap.isEmpty()) {
            return;
        }
        for (Map.Entry<PageData, Boolean> entry : cleanUpMap.entrySet()) {
            entry.getKey().isCleanedUp = entry.getValue();
        }
        cleanUpMap.clear();
        commit();
    }
}
