/*
 * Extends the thumbnail adapter with an optional trailing "add new" tile after the real pages,
 * which invokes a registered listener when tapped. When addNewHidden is true the adapter behaves
 * exactly like its parent.
 */
package com.dratavo.norvezo.activity.page.edit;

import android.view.View;

import model.PageData;
import app.scan.pages.PageThumbnailAdapter;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.page.ViewHolder;

import java.util.List;

public class PageEditAdapter extends PageThumbnailAdapter {

    private OnAddNewClickListener addNewListener;
    /**
     * Fixed at construction; decides whether getItemCount reports one extra slot for the add-new
     * tile.
     */
    private boolean addNewHidden;

    public PageEditAdapter(List<PageData> pages, boolean addNewHidden) {
        super(pages);
        this.addNewHidden = addNewHidden;
    }

    private void onAddNewClicked(View view) {
        // Taps before setAddNewClickListener is called, or after it is given null, are ignored.
        if (addNewListener != null) {
            addNewListener.onAddNewClick();
        }
    }

    // The trailing "add new" item has no page behind it.
    @Override
    public PageData getPage(int i) {
        if (i == pages.size()) {
            return null;
        }
        return super.getPage(i);
    }

    @Override
    public int getItemCount() {
        if (addNewHidden)
            return super.getItemCount();
        else
            return super.getItemCount() + 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        // With three pages and the tile shown, getItemCount is 4, so position 3 is drawn as the
        // add-new tile.
        if (!addNewHidden && position == getItemCount() - 1) {
            vh.image.setVisibility(View.GONE);
            vh.addNewLayout.setVisibility(View.VISIBLE);
            vh.rootView.setBackgroundResource(R.color.color_313131);
            vh.itemView.setOnClickListener(this::onAddNewClicked);
        } else {
            // Holders are recycled, so a holder that last showed the tile gets its background,
            // visibility and click listener reset here before the parent binds the page image.
            vh.rootView.setBackgroundResource(R.color.gallery_item_background);
            vh.image.setVisibility(View.VISIBLE);
            vh.addNewLayout.setVisibility(View.GONE);
            vh.itemView.setOnClickListener(null);
            super.onBindViewHolder(vh, position);
        }
    }

    public void setAddNewClickListener(OnAddNewClickListener listener) {
        addNewListener = listener;
    }

    public interface OnAddNewClickListener {
        void onAddNewClick();
    }
}
