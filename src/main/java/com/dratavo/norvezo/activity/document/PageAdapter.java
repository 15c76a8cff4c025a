/*
 * Grid adapter for a document's page thumbnails plus one trailing "add page" cell, so the item
 * count is pages.size() + 1 and the last position never maps into pages. Binding sizes each cell
 * from the container width and span count, then loads a thumbnail only after the page's signatures
 * arrive, building a chain of bitmap transforms that Glide applies to the image file. Thumbnail
 * and delete taps go to listeners captured when each holder is created. Partial binds with payload
 * 1 refresh only the number, and every bind through the payload overload recomputes whether
 * deleting is allowed.
 */
package com.dratavo.norvezo.activity.document;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.norvezo.App;
import com.dratavo.norvezo.R;

import java.util.ArrayList;
import java.util.List;

import drag.DraggableAdapter;
import drag.DraggableViewHolder;

import model.PageData;

import app.settings.PageSize;

import app.pages.PageDiffCallback;

import app.transform.AddSignaturesTransform;
import app.transform.CleanUpTransform;
import app.transform.FilterTransform;
import app.transform.PerspectiveCropTransform;
import app.transform.PrepareFormatTransform;
import app.transform.RotateTransform;

import com.bumptech.glide.request.RequestOptions;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> implements DraggableAdapter {

    /**
     * Backing list, held by reference and replaced as a whole by setPages.
     */
    private List<PageData> pages;

    /**
     * Position of the last tapped thumbnail or delete button as the holder reported it at click
     * time; starts at 0.
     */
    private int selectedPosition;

    /**
     * Grid width in pixels, or -1 to leave cells at their layout-file size.
     */
    private int containerWidth;
    private int spanCount;

    private OnPageDeleteListener pageDeleteListener;
    private OnPageClickListener pageClickListener;

    private OnAddPageListener addPageListener;

    /**
     * When true, every delete button is hidden on the next bind; set through the DraggableAdapter
     * interface.
     */
    boolean locked;

    public PageAdapter(@NonNull List<PageData> pages, int spanCount, int documentWidth) {
        this.pages = pages;
        this.containerWidth = documentWidth;
        this.spanCount = spanCount;
    }

    private void onAddPageClick(View view) {
        App.logAnalyticsEvent("doc_settings", "add_page_click");
        if (this.addPageListener != null) {
            this.addPageListener.onAddPage();
        }
    }

    /**
     * Transforms are added in the order they apply: filter, optional cleanup, perspective crop
     * against the original size, format, rotation, then optional signatures. The list is copied
     * into a BitmapTransformation array, so every entry added here must be one or the copy throws
     * ArrayStoreException. The memory cache is skipped so an edited page is decoded again rather
     * than served from a cached bitmap.
     */
    private static void loadThumbnail(PageData page, final ImageView imageView, List signatures) {
        final List<com.bumptech.glide.load.Transformation> transformations = new ArrayList<>();

        transformations.add(new FilterTransform(page.getFilter()));

        if (page.isCleanedUp) {
            transformations.add(new CleanUpTransform(page.id));
        }

        transformations.add(new PerspectiveCropTransform(page.getCropPoints(), page.getOriginalWidth(), page.getOriginalHeight()));

        transformations.add(new PrepareFormatTransform(page.getFormat()));

        transformations.add(new RotateTransform(page.getRotation()));

        // An empty signature list adds no overlay step.
        if (!signatures.isEmpty()) {
            transformations.add(new AddSignaturesTransform(page.id, signatures));
        }

        RequestOptions options = RequestOptions.skipMemoryCacheOf(true)

                .transform(transformations.toArray(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[transformations.size()]));

        com.bumptech.glide.Glide.with(imageView.getContext()).asBitmap().load(page.getImagePath())

                .apply(options)

                .into(imageView);
    }

    private static void onSignaturesError(Throwable throwable) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.e("getting signatures", String.valueOf(throwable.getMessage()));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull final PageAdapter.PageViewHolder holder, int position) {
        // Example: width 1080, spanCount 3 and an 8 px padding dimension give 1080/3 - 16 = 344 px
        // wide; the height is that size times the Standart page width divided by its height.
        if (this.containerWidth != -1) {
            Context context = holder.itemView.getContext();
            int size = (int) ((float)this.containerWidth/spanCount - (context.getResources().getDimension(R.dimen.doc_settings_grid_item_padding) * 2 )) ;
            int height = (int) (((float)PageSize.Standart.getWidth() / (float) PageSize.Standart.getHeight()) * size);
            holder.container.getLayoutParams().height = height;
            holder.container.getLayoutParams().width = size;
        }
        // The last position is the add cell: page views are hidden and only the add layout on the
        // dark background shows.
        if (position == getItemCount() - 1) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.numberText.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.addNewLayout.setVisibility(View.VISIBLE);
            holder.container.setBackgroundResource(R.color.color_313131);
            holder.addNewLayout.setOnClickListener(this::onAddPageClick);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.VISIBLE);
            holder.addNewLayout.setVisibility(View.GONE);
            holder.container.setBackgroundResource(R.color.gallery_item_background);
            // position is below pages.size() here, because only the last position reaches past the
            // list.
            PageData page = pages.get(position);
            holder.numberText.setText(String.valueOf(position + 1));
            // The thumbnail is only loaded once the page's signatures arrive; on error it is only
            // logged and no image is loaded. A load still pending for the page this cell showed
            // before is dropped, so its late result can't land here.
            if (holder.signaturesLoad != null) holder.signaturesLoad.dispose();
            holder.signaturesLoad = AddSignaturesTransform.companion.loadSignatures(page).subscribe(
                    signatureList -> PageAdapter.loadThumbnail(page, holder.imageView, signatureList),
                    PageAdapter::onSignaturesError);
        }
    }

    /**
     * RecyclerView calls this overload; an empty payload list means a full rebind.
     */
    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (payloads.contains(1)) {
            // payload 1: only the page number has to be refreshed
            holder.numberText.setText(String.valueOf(position + 1));
        }
        // Runs after either branch and overrides the VISIBLE set by the full bind. Hidden when
        // locked, when only one page exists (count 2: one page plus the add cell) so the last page
        // stays, and on the add cell. A payload without 1 reaches only this step.
        holder.deleteButton.setVisibility(locked
                || getItemCount() <= 2
                || position == getItemCount() - 1
                ? View.INVISIBLE : View.VISIBLE
        );
    }

    @Override
    public @NonNull
    PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_document_page, parent, false);

        // The listeners are read now, so setters must run before the first holder is created; a
        // holder made earlier keeps null listeners.
        return new PageViewHolder(v, this.pageClickListener, this.pageDeleteListener);
    }

    public void setAddPageListener(OnAddPageListener addPageListener) {
        this.addPageListener = addPageListener;
    }

    public void setPages(@NonNull List<PageData> pages) {
        // The diff compares the new list with the old one before the field is replaced; after
        // dispatching it, notifyDataSetChanged also rebinds every cell.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new PageDiffCallback(pages, this.pages));
        this.pages = pages;
        diff.dispatchUpdatesTo(this);
        notifyDataSetChanged();
    }

    public void setPageDeleteListener(OnPageDeleteListener pageDeleteListener) {
        this.pageDeleteListener = pageDeleteListener;
    }

    public void setPageClickListener(OnPageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    @Override
    public int getItemCount() {
        // plus 1 is for "add page" item
        return pages.size() + 1;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    public interface OnPageDeleteListener {
        void onDelete(int position);
    }

    public interface OnPageClickListener {
        void onClick(int position);
    }

    public interface OnAddPageListener {
        void onAddPage();
    }

    /**
     * Holds one cell's views and the listeners captured at creation; thumbnail and delete taps
     * arrive in onClick, drag state through DraggableViewHolder.
     */
    public class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DraggableViewHolder {

        final TextView numberText;
        final ImageView imageView;
        final View deleteButton;
        final ConstraintLayout container;
        public final LinearLayoutCompat addNewLayout;

        final OnPageDeleteListener pageDeleteListener;
        final OnPageClickListener pageClickListener;
        /**
         * Pending signatures subscription for the page last bound in this cell, or null before the
         * first page bind.
         */
        io.reactivex.disposables.Disposable signaturesLoad;

        public PageViewHolder(@NonNull View itemView, OnPageClickListener pageClickListener,
                              OnPageDeleteListener pageDeleteListener) {
            super(itemView);
            this.pageClickListener = pageClickListener;
            this.pageDeleteListener = pageDeleteListener;
            this.numberText = itemView.findViewById(R.id.tvNum);
            this.imageView = itemView.findViewById(R.id.imgView);
            this.deleteButton = itemView.findViewById(R.id.btnDelete);
            this.addNewLayout = itemView.findViewById(R.id.add_new_layout);
            this.container = itemView.findViewById(R.id.viewContainer);
            imageView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Stored before dispatch so a listener can read getSelectedPosition during its
            // callback.
            selectedPosition = getAdapterPosition();
            switch (view.getId()) {
                case R.id.imgView:
                    App.logAnalyticsEvent("doc_settings", "doc_click");
                    this.pageClickListener.onClick(getAdapterPosition());
                    break;
                case R.id.btnDelete:
                    App.logAnalyticsEvent("doc_settings", "delete_page_click");
                    this.pageDeleteListener.onDelete(getAdapterPosition());
                    break;
            }
        }

        @Override
        public void onDragStateChanged(int dragState) {
            if (dragState == ItemTouchHelper.ACTION_STATE_DRAG) {
                if (imageView.getScaleX() > 0.8f) {
                    imageView.setScaleX(0.8f);
                    imageView.setScaleY(0.8f);
                }
                numberText.setVisibility(View.INVISIBLE);
            } else {
                imageView.setScaleX(1f);
                imageView.setScaleY(1f);
                numberText.setVisibility(View.VISIBLE);
            }
        }
    }
}
