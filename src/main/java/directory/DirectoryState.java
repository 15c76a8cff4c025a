/*
 * Mutable holder of the directory screen's view mode and loaded entries. The view model changes
 * this one instance in place and republishes it through LiveData.
 */
package directory;

import app.dao.ItemPageData;

import java.util.List;

public final class DirectoryState {
    private ViewMode viewMode;
    /**
     * Null until the first load succeeds.
     */
    private List<ItemPageData> pages;

    public DirectoryState(ViewMode viewMode, List<ItemPageData> pages) {
        this.viewMode = viewMode;
        this.pages = pages;
    }

    public final List<ItemPageData> getPages() {
        return this.pages;
    }

    public final ViewMode getViewMode() {
        return this.viewMode;
    }

    public final void setPages(List<ItemPageData> list) {
        this.pages = list;
    }

    public final void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }
}
