package app.pages;

import androidx.recyclerview.widget.f_2;

import model.PageData;

import java.util.List;

// Diff callback for page list updates
public class PageDiffCallback extends f_2.b_2 {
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
    public int e() {
        return oldList.size();
    }

    @Override
    public int d() {
        return newList.size();
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        // Item identity uses PageData.equals.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
       if(skipContentCheck) return true;
        // Content is compared only by image uri, which must not be null on the old item.
        return oldList.get(oldItemPosition).getImageUri().equals(newList.get(newItemPosition).getImageUri());
    }
}
