/*
 * Lets pages in a grid be reordered by long-press drag in any of four directions, with swiping
 * turned off. A drag starts in onSelectedChanged, which records the start position and locks the
 * adapter. Each onMove step has the adapter move the cell and records the latest target. clearView
 * ends the drag: it unlocks the adapter, resets the recorded positions and calls the listener once
 * with the start and final positions, but only if they differ. The cell at the last adapter
 * position is never dragged and never dropped onto.
 */
package touch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import drag.DraggableAdapter;
import drag.DraggableViewHolder;

/**
 * Drag of the pages in a grid by long press, in every direction. The last cell (the "add page"
 * cell) is neither dragged nor dropped onto. The adapter moves the cell at every step; the
 * listener hears once, at the drop, where the page came from and where it went.
 */
public class PageDragCallback extends ItemTouchHelper.Callback {

    /**
     * Positions are adapter positions: fromPosition is where the drag began, and toPosition is the
     * target of the last onMove step.
     */
    public interface OnPageMovedListener {
        void onPageMoved(int fromPosition, int toPosition);
    }

    private final DraggableAdapter adapter;
    private OnPageMovedListener onPageMovedListener;
    /**
     * Both positions stay NO_POSITION between drags. onSelectedChanged sets both to the start, and
     * each onMove moves dragTo along.
     */
    private int dragFrom = RecyclerView.NO_POSITION;
    private int dragTo = RecyclerView.NO_POSITION;

    public PageDragCallback(DraggableAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnPageMovedListener(OnPageMovedListener onPageMovedListener) {
        this.onPageMovedListener = onPageMovedListener;
    }

    /**
     * Besides the last position, this also returns true when there is no adapter or the position
     * is unknown, so such holders are treated like the add cell. With five items, position 4 is
     * the add cell.
     */
    private static boolean isAddCell(RecyclerView recyclerView, int position) {
        RecyclerView.Adapter<?> rvAdapter = recyclerView.getAdapter();
        return rvAdapter == null || position == RecyclerView.NO_POSITION
                || position == rvAdapter.getItemCount() - 1;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Zero drag flags mean ItemTouchHelper never starts a drag for this holder.
        if (isAddCell(recyclerView, viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        // The swipe flags stay zero, in line with isItemViewSwipeEnabled.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current,
                               @NonNull RecyclerView.ViewHolder target) {
        return !isAddCell(recyclerView, target.getAdapterPosition());
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // An unknown source position or the add cell as target returns false, so the adapter is
        // not asked to move.
        if (from == RecyclerView.NO_POSITION || isAddCell(recyclerView, to)) {
            return false;
        }
        // The adapter moves the cell at every step, so positions shift as the drag goes on; dragTo
        // ends up as the final position. For example, dragging from 1 over 2 and then 3 gives
        // onMove(1,2), then onMove(2,3), and the listener later gets (1,3).
        adapter.onMoved(from, to);
        dragTo = to;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag is handled here; the end of a drag arrives in clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragFrom = viewHolder.getAdapterPosition();
            dragTo = dragFrom;
            // The adapter stays locked from here until clearView unlocks it.
            adapter.setLocked(true);
            if (viewHolder instanceof DraggableViewHolder) {
                ((DraggableViewHolder) viewHolder).onDragStateChanged(actionState);
            }
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DraggableViewHolder) {
            ((DraggableViewHolder) viewHolder).onDragStateChanged(ItemTouchHelper.ACTION_STATE_IDLE);
        }
        adapter.setLocked(false);
        // The positions are copied and reset before the listener runs, so the next drag starts
        // from NO_POSITION whatever the listener does.
        int from = dragFrom;
        int to = dragTo;
        dragFrom = RecyclerView.NO_POSITION;
        dragTo = RecyclerView.NO_POSITION;
        // A drop back onto the start position (from == to) produces no listener call.
        if (from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION && from != to
                && onPageMovedListener != null) {
            onPageMovedListener.onPageMoved(from, to);
        }
    }
}
