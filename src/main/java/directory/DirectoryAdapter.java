/*
 * Shows each directory entry as a list row. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder takes the entry at the given position from the base adapter's items and hands
 * it to the holder. The holder looks up its four views once, in its constructor, and bind fills
 * them from the entry's name and its page list.
 */
package directory;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dao.ItemPageData;
import app.transform.SignatureLoader;

import com.bumptech.glide.Glide;
import com.dratavo.norvezo.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import model.PageData;

public final class DirectoryAdapter extends BaseRecyclerAdapter<DirectoryAdapter.DirectoryItemViewHolder> {
    @Override
    public DirectoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.directory_list_item, parent, false);
        return new DirectoryItemViewHolder(view);

    }

    @Override
    public void onBindViewHolder(DirectoryItemViewHolder holder, int position) {
        // The base adapter's own binding runs before this row is filled.
        super.onBindViewHolder(holder, position);
        List<ItemPageData> items = this.getItems();
        // The position must lie within getItems(), or get throws IndexOutOfBoundsException.
        ItemPageData item = items.get(position);
        holder.bind(item);
    }

    public static final class DirectoryItemViewHolder extends RecyclerView.ViewHolder {
        private TextView pagesCountView;
        private ImageView thumbnail;
        private TextView dateView;
        private TextView nameView;

        public DirectoryItemViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.image);
            this.nameView = itemView.findViewById(R.id.name);
            this.dateView = itemView.findViewById(R.id.date);
            this.pagesCountView = itemView.findViewById(R.id.pages_counter);

        }

        /**
         * Both branches set the name, date and count and refresh the thumbnail, so a recycled row
         * keeps nothing from its previous entry.
         */
        public final void bind(ItemPageData item) {
            // An empty page list shows the name alone, with no date, 0 pages and no thumbnail.
            if (item.getPageDataList().isEmpty()) {
                this.nameView.setText(item.getName());
                this.dateView.setText(null);
                this.pagesCountView.setText("0");
                Glide.with(this.thumbnail).clear(this.thumbnail);
                return;
            }

            // The first page supplies the date and the thumbnail.
            PageData pageData = item.getPageDataList().get(0);
            Log.e("filter id from list", pageData.getFilterId() + "");
            this.nameView.setText(item.getName());
            Format format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            // If the date text is null or not numeric, parseLong below throws and the bind fails.
            String date = pageData.getDate();

            // The stored date is a timestamp in milliseconds kept as text.
            this.dateView.setText(format.format(Long.parseLong(date)));

            // The count is the size of the whole page list, so an entry with three pages shows
            // "3".
            this.pagesCountView.setText(String.valueOf(item.getPageDataList().size()));
            SignatureLoader.showSignatures(pageData, this.thumbnail);

        }


    }
}
