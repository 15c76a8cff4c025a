// Stand-in for com.yarolegovich:discrete-scrollview's DiscreteScrollItemTransformer (the library is not served here).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: the item's distance from the centre in item sizes, clamped to [-1, 1]; 0 is the current item. */
    void transformItem(View item, float position);
}
