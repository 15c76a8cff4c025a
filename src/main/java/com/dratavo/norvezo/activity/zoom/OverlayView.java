package com.dratavo.norvezo.activity.zoom;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layer above a page's preview in a PageLayout, holding the signature views placed on the
 * page. It has the preview's size, so positions in it are positions on the page.
 */
public class OverlayView extends FrameLayout {

    public OverlayView(Context context) {
        super(context);
    }
}
