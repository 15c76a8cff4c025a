/*
 * A menu entry pairing text with an id and a switch state, all fixed at construction. Equality and
 * the hash cover all three fields, so two entries that differ only in switch state are unequal.
 */
package app.bottommenu;

import kotlin.jvm.internal.Intrinsics;

public  final class BottomMenuItemTextWithSwitch extends BottomMenuItem {

    private final int id;
    private final boolean checked;

    private final String text;

    public final int getId() {
        return this.id;
    }

    public final String getText() {
        return this.text;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BottomMenuItemTextWithSwitch)) {
            return false;
        }
        BottomMenuItemTextWithSwitch bottomMenuItemTextWithSwitch = (BottomMenuItemTextWithSwitch) obj;
        if (!Intrinsics.areEqual(this.text, bottomMenuItemTextWithSwitch.text)) {
            return false;
        }
        if (this.id != bottomMenuItemTextWithSwitch.id) {
            return false;
        }
        return this.checked == bottomMenuItemTextWithSwitch.checked;
    }

    public final int hashCode() {
        // text must be non-null. Example: text hash 5, id 2 and checked true give (5*31+2)*31+1 =
        // 4868.
        return ((((this.text.hashCode() * 31) + this.id) * 31) + (this.checked ? 1 : 0));
    }

    public final String toString() {
        // The checked flag is printed under the label isSet.
        return "BottomMenuItemTextWithSwitch(text=" + this.text + ", id=" + this.id + ", isSet=" + this.checked + ')';
    }

    public BottomMenuItemTextWithSwitch(String text, int id, boolean checked) {
        super(null);
        this.text = text;
        this.id = id;
        this.checked = checked;
    }
}
