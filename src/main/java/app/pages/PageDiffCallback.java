package app.pages;

import androidx.recyclerview.widget.DiffUtil;

import model.PageData;

import java.util.List;
import java.util.Objects;

// Diff callback for page list updates
public class PageDiffCallback extends DiffUtil.Callback {
    private List<PageData> oldList;
    private List<PageData> newList;

    /**
     * Static, so it applies to every instance. When true, any pair of matching items counts as
     * unchanged.
     */
    public static boolean skipContentCheck = false;

    /**
     * Argument order is new list first, then old.
     */
    public PageDiffCallback(List<PageData> newList, List<PageData> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Item identity uses PageData.equals.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
       if(skipContentCheck) return true;
        // Content is the image uri, which must not be null on the old item, and the corners,
        // filter, clean-up and format that the page is drawn with.
        PageData oldPage = oldList.get(oldItemPosition);
        PageData newPage = newList.get(newItemPosition);
        return oldPage.getImageUri().equals(newPage.getImageUri())
                && Objects.equals(oldPage.getCropCorners(), newPage.getCropCorners())
                && oldPage.getFilterId() == newPage.getFilterId() && oldPage.isCleanedUp == newPage.isCleanedUp
                && oldPage.getNewCameraFormatId() == newPage.getNewCameraFormatId();
    }
}
