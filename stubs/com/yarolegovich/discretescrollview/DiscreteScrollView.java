// Stand-in for com.yarolegovich:discrete-scrollview's DiscreteScrollView (the library is not served here):
// a RecyclerView on a LinearLayoutManager that snaps one item to its centre (LinearSnapHelper; a fling moves one item
// unless setSlideOnFling(true)), tells listeners which
// item is current, and lets an item transformer shape the items by their distance from the centre.
// Only the members the app calls (the rest are RecyclerView's own).
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the centred item as the current position. The snap helper and CenteringScroller move items
 * to the centre, while the scroll listener and onLayout look up which view sits there, and
 * setCurrent reports it to the listeners; when the report comes from layout, it is posted to run
 * afterwards. scrollToPosition only records a pending position: the next layout snaps that item to
 * the centre, clamped to the adapter's range, and reports it even if it was already current. The
 * item transformer runs again after each scroll and each layout.
 */
public class DiscreteScrollView extends RecyclerView {

    private static final int DEFAULT_TIME_FOR_ITEM_SETTLE = 300;

    private final LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener<?>> onItemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int timeForItemSettle = DEFAULT_TIME_FOR_ITEM_SETTLE;
    private int currentPosition = NO_POSITION;
    private int pendingPosition = NO_POSITION;
    private boolean slideOnFling;

    private final LinearSnapHelper snapHelper = new LinearSnapHelper() {
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {
            int target = super.findTargetSnapPosition(lm, velocityX, velocityY);
            if (slideOnFling || target == NO_POSITION || currentPosition == NO_POSITION) {
                return target;
            }
            return Math.max(currentPosition - 1, Math.min(currentPosition + 1, target));
        }

        @Nullable
        @Override
        protected SmoothScroller createScroller(RecyclerView.LayoutManager lm) {
            return new CenteringScroller();
        }
    };

    public DiscreteScrollView(@NonNull Context context) {
        this(context, null);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        addItemDecoration(new CentringDecoration());
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformation();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && pendingPosition == NO_POSITION) {
                    updateCurrentFromCentre(false);
                }
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerOrientation);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformation();
    }

    public void setSlideOnFling(boolean result) {
        slideOnFling = result;
    }

    public void setItemTransitionTimeMillis(int millis) {
        timeForItemSettle = millis;
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> onItemChangedListener) {
        onItemChangedListeners.add(onItemChangedListener);
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    @Nullable
    public ViewHolder getViewHolder(int position) {
        View view = layoutManager.findViewByPosition(position);
        return view != null ? getChildViewHolder(view) : null;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        super.scrollToPosition(position);
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(int position) {
        CenteringScroller scroller = new CenteringScroller();
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Adapter<?> adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0 || getChildCount() == 0) {
            currentPosition = NO_POSITION;
            return;
        }
        if (pendingPosition != NO_POSITION) {
            int target = Math.max(0, Math.min(pendingPosition, count - 1));
            View view = layoutManager.findViewByPosition(target);
            if (view == null) {
                return;
            }
            int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
            pendingPosition = NO_POSITION;
            if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
                scrollBy(distance[0], distance[1]);
            }
            setCurrent(target, true, true);
        } else if (getScrollState() == SCROLL_STATE_IDLE) {
            updateCurrentFromCentre(true);
        }
        applyItemTransformation();
    }

    /** Insets the first and last items by half the free space around them, so that they can reach the centre. */
    private class CentringDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == NO_POSITION) {
                return;
            }
            boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
            int parentSize = horizontal ? parent.getWidth() : parent.getHeight();
            int offset = Math.max(0, (parentSize - itemSize(view, horizontal, parentSize)) / 2);
            if (position == 0) {
                if (horizontal) outRect.left = offset; else outRect.top = offset;
            }
            if (position == state.getItemCount() - 1) {
                if (horizontal) outRect.right = offset; else outRect.bottom = offset;
            }
        }

        private int itemSize(View view, boolean horizontal, int parentSize) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int size = horizontal ? params.width : params.height;
            if (size >= 0) {
                return size;
            }
            if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
                return parentSize;
            }
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            return horizontal ? view.getMeasuredWidth() : view.getMeasuredHeight();
        }
    }

    private void updateCurrentFromCentre(boolean inLayout) {
        View centre = snapHelper.findSnapView(layoutManager);
        if (centre != null) {
            setCurrent(layoutManager.getPosition(centre), false, inLayout);
        }
    }

    /** Listeners hear of a change found during layout right after it, so that they may change the items. */
    private void setCurrent(int position, boolean always, boolean inLayout) {
        if (position == currentPosition && !always) {
            return;
        }
        currentPosition = position;
        if (inLayout) {
            post(this::notifyCurrentItemChanged);
        } else {
            notifyCurrentItemChanged();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void notifyCurrentItemChanged() {
        ViewHolder holder = getViewHolder(currentPosition);
        for (OnItemChangedListener listener : new ArrayList<>(onItemChangedListeners)) {
            listener.onCurrentItemChanged(holder, currentPosition);
        }
    }

    private void applyItemTransformation() {
        if (itemTransformer == null) {
            return;
        }
        boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        float centre = horizontal ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = horizontal ? child.getWidth() : child.getHeight();
            if (size == 0) {
                continue;
            }
            float childCentre = horizontal
                    ? child.getLeft() + child.getWidth() / 2f
                    : child.getTop() + child.getHeight() / 2f;
            float position = Math.max(-1f, Math.min(1f, (childCentre - centre) / size));
            itemTransformer.transformItem(child, position);
        }
    }

    /** Moves an item to the centre in the item transition time. */
    private class CenteringScroller extends LinearSmoothScroller {

        CenteringScroller() {
            super(getContext());
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            int extent = Math.max(1, Math.max(getWidth(), getHeight()));
            return (float) timeForItemSettle / extent;
        }

        @Override
        protected int calculateTimeForDeceleration(int dx) {
            return timeForItemSettle;
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        /** Called when the centred item changes; viewHolder is null when the item has no view (e.g. after removal). */
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }
}
