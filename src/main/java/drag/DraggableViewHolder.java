package drag;

/**
 * A view holder that shows whether it is being dragged.
 */
public interface DraggableViewHolder {

    /**
     * dragState is an ItemTouchHelper action state: ACTION_STATE_DRAG when the item is lifted,
     * ACTION_STATE_IDLE when it is dropped.
     */
    void onDragStateChanged(int dragState);
}
