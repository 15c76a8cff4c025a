/*
 * A menu entry holding text, a title, an optional icon and an id, compared by value. Both equals
 * and hashCode use all four fields, so entries with equal values match in sets and maps.
 */
package app.bottommenu;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public  final class BottomMenuItemSubMenu extends BottomMenuItem {

    private String text;

    private String title;

    private Integer icon;
    private int id;

    public final Integer getIcon() {
        return this.icon;
    }

    public final String getText() {
        return this.text;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Compares text, title and icon with null-tolerant equality and then id; an instance of
     * another subclass never matches.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BottomMenuItemSubMenu)) {
            return false;
        }
        BottomMenuItemSubMenu bottomMenuItemSubMenu = (BottomMenuItemSubMenu) obj;
        if (!Intrinsics.areEqual(this.text, bottomMenuItemSubMenu.text)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, bottomMenuItemSubMenu.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.icon, bottomMenuItemSubMenu.icon)) {
            return false;
        }
        return this.id == bottomMenuItemSubMenu.id;
    }

    /**
     * A null text, title or icon counts as 0.
     */
    public final int hashCode() {
        // Example: with text and title both null this part is (0*31+0)*31 = 0, so the result
        // reduces to icon hash*31 + id.
        int hashCode = ((Objects.hashCode(this.text) * 31) + Objects.hashCode(this.title)) * 31;
        Integer num = this.icon;
        return ((hashCode + (num == null ? 0 : num.hashCode())) * 31) + this.id;
    }

    public final String toString() {
        return "BottomMenuItemSubMenu(text=" + this.text + ", title=" + this.title + ", icon=" + this.icon + ", id=" + this.id + ')';
    }

     /**
      * No field is given a value here, so text, title and icon start null and id starts at 0.
      */
     protected BottomMenuItemSubMenu() {
        super(null);
    }

}
