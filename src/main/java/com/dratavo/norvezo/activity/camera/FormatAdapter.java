/*
 * Adapter that shows every PageSize value as one row, putting its label into two text views.
 * Tapping a row smoothly scrolls the RecyclerView it is attached to so that the row comes into
 * view. The adapter remembers that RecyclerView when it is attached and passes it to each holder
 * during binding.
 */
package com.dratavo.norvezo.activity.camera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.PageSize;

import com.dratavo.norvezo.R;

public final class FormatAdapter extends RecyclerView.Adapter<FormatAdapter.FormatViewHolder> {

    /**
     * Taken from PageSize.values() at construction, so position n is the n-th declared constant
     * and the item count equals the number of constants.
     */
    private final PageSize[] formats;

    /**
     * Null until onAttachedToRecyclerView runs.
     */
    private RecyclerView parentRecycler;

    public static final class FormatViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView selectedTextView;

        public FormatViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text);
            selectedTextView = itemView.findViewById(R.id.textSelected);
        }

        /**
         * The same label goes into both views, so the row reads the same whichever of the two is
         * visible.
         */
        public final void bind(PageSize cameraFormat, RecyclerView parentRecycler) {
            titleView.setText(cameraFormat.getLabel());
            selectedTextView.setText(cameraFormat.getLabel());

            // Tapping a format scrolls the parent list to this item
            itemView.setOnClickListener((view -> {
                // The position is read when the tap happens, not when the row is bound, so it
                // stays correct after rows move; an unlaid holder yields NO_POSITION (-1).
                parentRecycler.smoothScrollToPosition(FormatViewHolder.this.getAdapterPosition());
            }));
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final TextView getSelectedTextView() {
            return selectedTextView;
        }
    }

    public FormatAdapter() {
        formats = PageSize.values();
    }

    @Override
    public void onBindViewHolder(FormatViewHolder formatViewHolder, int pos) {
        PageSize cameraFormat = formats[pos];

        RecyclerView parentRecycler = this.parentRecycler;

        formatViewHolder.bind(cameraFormat, parentRecycler);
    }

    @Override
    public FormatViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.camera_format
                , viewGroup, false);

        return new FormatViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return formats.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        parentRecycler = recyclerView;
    }

}
