package ids;

import com.dratavo.norvezo.R;

/**
 * Ids of the views the signature placing screen looks up: the page carousel, and the page layout
 * inside each page item.
 */
public final class ViewIds {
    public static final int recyclerView = R.id.recyclerView;
    public static final int pdfView = R.id.pageLayout;

    private ViewIds() {
    }
}
