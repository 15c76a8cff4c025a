/*
 * A RecyclerView decoration that draws one divider drawable, loaded from a resource id, below each
 * laid-out child except the last. Each divider spans the parent's width inside its left and right
 * padding.
 */
package app.bottommenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    /**
     * Indent applied to both divider ends; at its default of 0 the divider runs from the left
     * padding to the right padding.
     */
    private int inset;

    private final Drawable divider;

    public DividerItemDecoration(Context context, int resId) {
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // With zero or one child the loop never runs and nothing is drawn.
        final int childCount = parent.getChildCount();
        // No divider after the last child
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin and takes the drawable's
            // intrinsic height. For example, child bottom 100, margin 8 and height 2 give bounds
            // from 108 to 110.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left+inset, top, right-inset, bottom);

            divider.draw(canvas);
        }
    }
}
