/*
 * A menu entry with text, an optional icon, an id and a checked flag, compared by value over all
 * four fields. Two constructors delegate to the four-argument one. The six-argument form takes a
 * bit mask that chooses which arguments fall back to defaults.
 */
package app.bottommenu;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public  final class BottomMenuItemTextWithIcon extends BottomMenuItem {

    private final int id;

    private final String text;

    private final Integer icon;

    private boolean checked;

    public final Integer getIcon() {
        return this.icon;
    }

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
        if (!(obj instanceof BottomMenuItemTextWithIcon)) {
            return false;
        }
        BottomMenuItemTextWithIcon bottomMenuItemTextWithIcon = (BottomMenuItemTextWithIcon) obj;
        if (!Intrinsics.areEqual(this.text, bottomMenuItemTextWithIcon.text)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.icon, bottomMenuItemTextWithIcon.icon)) {
            return false;
        }
        if (this.id != bottomMenuItemTextWithIcon.id) {
            return false;
        }
        return this.checked == bottomMenuItemTextWithIcon.checked;
    }

    public final int hashCode() {
        // text must not be null here, while icon may be and then counts as 0.
        int hashCode = this.text.hashCode() * 31;
        Integer num = this.icon;
        int hashCode2 = ((((hashCode + (num == null ? 0 : num.hashCode())) * 31) + this.id) * 31);
        boolean z = this.checked;
        // Example: text hash h, no icon, id 2 and checked true give ((h*31+0)*31+2)*31 + 1.
        return hashCode2 + (z ? 1 : 0);
    }

    public final String toString() {
        return "BottomMenuItemTextWithIcon(text=" + this.text + ", icon=" + this.icon + ", id=" + this.id + ", isChecked=" + this.checked + ')';
    }

    public BottomMenuItemTextWithIcon(String str, Integer num, int i) {
        // Mask 8 tests 0 against bit 4, so id i is kept, and tests nonzero against bit 8, so
        // checked becomes false.
        this(str, num, i, false, 8, null);
    }

    public BottomMenuItemTextWithIcon(String str, Integer num, int i, boolean z) {
        super(null);
        this.text = str;
        this.icon = num;
        this.id = i;
        this.checked = z;
    }

    public BottomMenuItemTextWithIcon( String str, Integer num, int i, boolean z, int i2,DefaultConstructorMarker defaultConstructorMarker) {
        // A set bit 4 replaces id with 0 and a set bit 8 replaces checked with false. For example,
        // mask 12 yields id 0 and checked false whatever was passed.
        this(str, num, (i2 & 4) != 0 ? 0 : i, (i2 & 8) != 0 ? false : z);
    }
}
