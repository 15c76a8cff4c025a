// Stand-in for com.yarolegovich:discrete-scrollview's DSVOrientation (the library is not served here).
// Only the members the app calls.
package com.yarolegovich.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

public enum DSVOrientation {
    HORIZONTAL(RecyclerView.HORIZONTAL);

    final int recyclerOrientation;

    DSVOrientation(int recyclerOrientation) {
        this.recyclerOrientation = recyclerOrientation;
    }
}
