package drag;

/**
 * An adapter whose items can be dragged to a new place. The drag callback locks it while an item
 * is lifted and tells it of every step of the move.
 */
public interface DraggableAdapter {

    /**
     * True while an item is being dragged, false once it is dropped.
     */
    void setLocked(boolean locked);

    /**
     * The dragged item went from one adapter position to another.
     */
    void onMoved(int fromPosition, int toPosition);
}
