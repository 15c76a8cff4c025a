/*
 * Lists either photo buckets or the media items of one bucket in a RecyclerView, and tracks which
 * media URIs are picked, in pick order. All rows share one view type set through setItems, which
 * chooses the bucket or media layout. Bucket taps go straight to the SelectionListener. Media taps
 * toggle selection, report the new count and rebind rows with a "selection" payload, so only the
 * check frame and order number change, not the image. The selection is keyed by URI rather than
 * position, so replacing the list does not clear it.
 */
package com.dratavo.norvezo.activity.photos.gallery;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.dratavo.norvezo.R;

import java.util.LinkedList;
import java.util.List;

import media.MediaItem;

class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.BaseViewHolder> {

    // 0 shows buckets, 1 shows media items
    private int viewType = 0;
    /**
     * Order matters here: a URI's index plus one is its badge number. Picking A, B and C shows 1,
     * 2 and 3; removing A renumbers B and C to 1 and 2.
     */
    private final List<Uri> selectedUris = new LinkedList<>();
    private List<? extends MediaItem> items;
    private SelectionListener listener;
    private LinearLayoutManager layoutManager;
    /**
     * Set from the activity's limit; toggleSelection refuses a new pick once the list size equals
     * it.
     */
    private int maxSelection;

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Images load through Glide with the memory cache skipped and a solid placeholder. For a
        // row whose item has no URI, any pending load is cleared and the check frame or title is
        // blanked, so a recycled view shows nothing stale.
        RequestManager requestBuilder = Glide.with(holder.imageView.getContext());
        Uri uri = items.get(position).getUri();
        if (uri == null) {
            requestBuilder.clear(holder.imageView);
            if (1 == getItemViewType(position)) {
                ((MediaViewHolder) holder).checkedFrame.setVisibility(View.GONE);
            } else {
                ((BucketViewHolder) holder).titleText.setText(null);
            }
        } else {
            requestBuilder
                .load(uri)
                .apply(
                    RequestOptions.skipMemoryCacheOf(true)
                        .centerCrop()
                        .placeholder(R.color.gallery_item_background)
                )
                .into(holder.imageView);
            boolean selected = isSelected(position);
            if (1 == getItemViewType(position)) {
                holder.imageView.setContentDescription(getBucketName(position));
                MediaViewHolder mediaHolder = (MediaViewHolder) holder;
                mediaHolder.checkedFrame.setVisibility(selected ? View.VISIBLE : View.GONE);

                if (selected) {
                    mediaHolder.numberText.setText(String.valueOf(selectedUris.indexOf(uri) + 1));
                }
            } else {
                ((BucketViewHolder) holder).titleText.setText(getBucketName(position));
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // With no payload, the base class performs a full bind through the two-argument method.
        // Otherwise only "selection" payloads on media rows are handled, refreshing the check
        // frame and number without reloading the image.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            for (Object o: payloads) {
                boolean selected = isSelected(position);
                if ("selection".equals(o)
                        && 1 == getItemViewType(position)) {
                    MediaViewHolder mediaHolder = (MediaViewHolder) holder;
                    mediaHolder.checkedFrame.setVisibility(selected ? View.VISIBLE : View.GONE);

                    if (selected) {
                        Uri uri = items.get(position).getUri();
                        if (uri != null) {
                            mediaHolder.numberText.setText(String.valueOf(selectedUris.indexOf(uri) + 1));
                        }
                    }
                }
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (1 == viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_photos_media, viewGroup, false);
            return new MediaViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_photos_bucket, viewGroup, false);
            return new BucketViewHolder(view);
        }
    }

    GalleryAdapter() {
        // Stable ids come from each item's getId, which lets RecyclerView match rows across
        // notifyDataSetChanged.
        setHasStableIds(true);
    }

    private String getBucketName(int adapterPosition) {
        return items.get(adapterPosition).getName();
    }

    /**
     * Returns false when the row has no URI, or when a new pick would pass the limit, for example
     * with maxSelection 3 and three URIs already picked. Deselecting is always allowed and removes
     * the URI wherever it sits in the order.
     */
    private boolean toggleSelection(int position) {
        Uri uri = items.get(position).getUri();

        if (uri == null) {
            return false;
        } else if (!isSelected(position)) {
            if (selectedUris.size() == maxSelection) {
                return false;
            }

            selectedUris.add(uri);
        } else {
            selectedUris.remove(uri);
        }

        return true;
    }

    private boolean isSelected(int position) {
        Uri uri = items.get(position).getUri();
        if (uri == null) {
            return false;
        }
        return selectedUris.contains(uri);
    }

    /**
     * Reports the new count, then rebinds with the "selection" payload. Only the visible range is
     * rebound when a layout manager is set, otherwise every row. Example: visible rows 10 to 17
     * give startPos 10 and count 8. Rows outside that range get their numbers when they are next
     * bound.
     */
    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionCountChanged(selectedUris.size());
        }

        int startPos = 0;
        int count = getItemCount();
        if (layoutManager != null) {
            startPos = layoutManager.findFirstVisibleItemPosition();
            count = layoutManager.findLastVisibleItemPosition() - startPos + 1;
        }

        notifyItemRangeChanged(startPos, count, "selection");
    }

    public void clearSelection() {
        if (selectedUris != null) {
            selectedUris.clear();
            notifySelectionChanged();
        }
    }

    List<Uri> getSelectedUris() {
        // Returns a copy, so callers cannot change the selection held here.
        return new LinkedList<>(selectedUris);
    }

    void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    /**
     * The view type always takes the new value, but rows are refreshed only when a different list
     * object is passed. Switching the type with the same list instance leaves bound rows as they
     * are.
     */
    void setItems(int viewType, List<? extends MediaItem> items) {
        if (viewType != this.viewType) {
            this.viewType = viewType;
        }
        if (items != this.items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return items != null ? items.get(position).getId() : super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the current mode, so one list never mixes bucket and media rows.
        return viewType;
    }

    interface SelectionListener {
        void onSelectionCountChanged(int count);

        void onMaxSelectionReached();

        void onBucketClick(long bucketId, String bucketName);
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        private BaseViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    class BucketViewHolder extends BaseViewHolder implements View.OnClickListener {
        private final TextView titleText;

        private BucketViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text);

            itemView.setOnClickListener(this);
        }

        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or is not yet laid out, so the tap is
            // ignored.
            if (position == RecyclerView.NO_POSITION) return;

            if (listener != null) {
                // The row's stable id, which is the item's getId, is passed as the bucket id.
                listener.onBucketClick(getItemId(), getBucketName(position));
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    class MediaViewHolder extends BaseViewHolder implements View.OnClickListener {
        final FrameLayout checkedFrame;
        final TextView numberText;

        private MediaViewHolder(View itemView) {
            super(itemView);
            checkedFrame = itemView.findViewById(R.id.checkedFrame);
            numberText = itemView.findViewById(R.id.tvNum);

            itemView.setOnClickListener(this);
        }

        public void onClick(View view) {
            int position = getAdapterPosition();

            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // A refused toggle, whether from the limit or from a row without a URI, is reported as
            // onMaxSelectionReached. An accepted toggle refreshes the rows and reports the new
            // count.
            boolean updated = toggleSelection(position);

            if (updated) {
                notifySelectionChanged();
            }

            if (listener != null) {
                if (updated) {
                    listener.onSelectionCountChanged(selectedUris.size());
                } else {
                    listener.onMaxSelectionReached();
                }
            }
        }
    }
}
