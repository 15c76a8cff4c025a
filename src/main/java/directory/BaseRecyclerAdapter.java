/*
 * Subclasses create the rows, while this base holds the documents, the item count and the click
 * handlers. onBindViewHolder sets the handlers, so a subclass that overrides it must call super to
 * keep clicks working.
 */
package directory;

import androidx.recyclerview.widget.RecyclerView;

import app.dao.ItemPageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the documents shown by the directory list. A click or a long click on a row is handed to
 * the matching listener with the row's document.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public interface OnItemClickListener {
        void onItemClick(ItemPageData item, int position);
    }

    private final List<ItemPageData> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemClickListener onItemLongClickListener;

    public List<ItemPageData> getItems() {
        return items;
    }

    /**
     * Replaces the shown documents; null shows none.
     */
    public void setItems(List<ItemPageData> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, because rows can move after binding; it is
            // NO_POSITION while a change is waiting for layout.
            int current = holder.getAdapterPosition();
            if (onItemClickListener != null && current != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(items.get(current), current);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int current = holder.getAdapterPosition();
            // Returning false when no listener is set leaves the long press unconsumed.
            if (onItemLongClickListener == null || current == RecyclerView.NO_POSITION) return false;
            onItemLongClickListener.onItemClick(items.get(current), current);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }
}
