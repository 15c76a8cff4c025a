/*
 * Holds the views of one page card. It finds the page layout once in the item view, and keeps the
 * signature lookup of the page last bound so the adapter can dispose of it on rebind.
 */
package app.signature;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.activity.zoom.PageLayout;

import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

public final class PageViewHolder extends RecyclerView.ViewHolder {
    private PageLayout pageLayout;
    /** The signature lookup of the page last bound here. */
    Disposable signatureLoad;

    public PageViewHolder(View itemView) {
        super(itemView);
        View findViewById = itemView.findViewById(R.id.pageLayout);
        // Throws at creation when the inflated item has no view with this id.
        Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.pageLayout)");
        pageLayout = (PageLayout) findViewById;
    }

    public final PageLayout getPageLayout() {
        return this.pageLayout;
    }
}
