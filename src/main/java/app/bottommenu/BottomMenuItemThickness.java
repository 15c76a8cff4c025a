/*
 * A menu entry for a thickness choice, made of an id, a height value and a checked flag, all final
 * and set once by the constructor. Equality and the hash use all three fields.
 */
package app.bottommenu;

public  final class BottomMenuItemThickness extends BottomMenuItem {

    private final int height;
    private final int id;
    private final boolean checked;

    public final int getHeight() {
        return this.height;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BottomMenuItemThickness)) {
            return false;
        }
        BottomMenuItemThickness bottomMenuItemThickness = (BottomMenuItemThickness) obj;
        if (this.id != bottomMenuItemThickness.id) {
            return false;
        }
        if (this.height != bottomMenuItemThickness.height) {
            return false;
        }
        return this.checked == bottomMenuItemThickness.checked;
    }

    public final int hashCode() {
        // Example: id 1, height 4 and unchecked give (1*31+4)*31+0 = 1085.
        return ((((this.id * 31) + this.height) * 31) + (this.checked ? 1 : 0));
    }

    public final String toString() {
        return "BottomMenuItemThickness(id=" + this.id + ", height=" + this.height + ", isChecked=" + this.checked + ')';
    }

    public BottomMenuItemThickness(int id, int height, boolean checked) {
        super(null);
        this.id = id;
        this.height = height;
        this.checked = checked;
    }
}
