/*
 * Immutable value holder that pairs a document date and name with its list of pages, building
 * equality, hash and text form from all three fields.
 */
package app.dao;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import model.PageData;

public final class ItemPageData {
    private final String date;
    private final String name;
    private final List<PageData> pageDataList;

    public ItemPageData(String date, String name, List<? extends PageData> pageDataList) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(pageDataList, "pageDataList");
        this.date = date;
        this.name = name;
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // through getPageDataList, equals and hashCode.
        this.pageDataList = (List<PageData>) pageDataList;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getName() {
        return this.name;
    }

    public final List<PageData> getPageDataList() {
        return this.pageDataList;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ItemPageData)) {
            return false;
        } else {
            ItemPageData that = (ItemPageData)other;
            if (!Intrinsics.areEqual(this.date, that.date)) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, that.name)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.pageDataList, that.pageDataList);
            }
        }
    }

    @Override
    public int hashCode() {
        // The constructor rejects null fields, so no null checks are needed here; each step
        // multiplies by 31 before adding the next field's hash, which makes field order matter.
        int result = this.date.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.pageDataList.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ItemPageData(date=" + this.date + ", name=" + this.name + ", pageDataList=" + this.pageDataList + ')';
    }
}
