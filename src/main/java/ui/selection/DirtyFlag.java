/*
 * Wraps one mutable boolean that SelectionViewModel sets when pending filter ids change.
 */
package ui.selection;

public class DirtyFlag {
    private boolean dirty;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

}
