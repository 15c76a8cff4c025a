/*
 * Turns touch events into pinch-scale callbacks, plus a one-pointer "quick scale" begun by a
 * double tap or by holding the stylus primary button. Each call to onTouchEvent computes a focus
 * point and a span from the active pointers. It calls onScaleBegin once the span is large enough
 * and has moved past the slop, onScale on each move, and onScaleEnd when the gesture ends or the
 * pointer set changes. Listeners read the focus, spans and getScaleFactor during those callbacks.
 * A double tap reaches this class through an inner GestureDetector, whose onDoubleTap sets the
 * quick-scale anchor and mode.
 */
package app.zoom;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchGestureDetector {
    private final Context context;
    private boolean doubleTapEnabled;
    private boolean inProgress;

    private final ScaleListener listener;

    private boolean stylusScaleEnabled;

    // 0 = none, 1 = started by double tap, 2 = started by stylus button
    private int quickScaleMode = 0;

    /**
     * True when the pointer is above the quick-scale anchor; recomputed on every quick-scale
     * event.
     */
    private boolean isVerticalGesture;

    private float currentSpan;
    private float previousSpan;
    /**
     * Baseline span that a new scale must move away from by more than touchSlopX2 before it
     * begins.
     */
    private float spanAtStart;

    /**
     * Anchor of a quick scale, taken from the double tap or from the event where the stylus button
     * was first seen.
     */
    private float downX;
    private float downY;

    private float spanX;
    private float spanY;
    private float prevSpanX;
    private float prevSpanY;
    private long focusTime;
    private long eventTime;
    private float focusX;
    private float focusY;

    /**
     * Minimum span, in event coordinates and not density-scaled, needed to begin or keep a
     * two-pointer scale.
     */
    private int spanSlopThreshold;
    private final Handler handler;
    private GestureDetector gestureDetector;
    /**
     * Twice the scaled touch slop: the movement slop, and the minimum span while a quick scale is
     * active.
     */
    private int touchSlopX2;

    /**
     * onScaleBegin returning false keeps the scale from starting; onScale returning false keeps
     * the old previous span, so the change keeps building until a later call returns true.
     */
    public interface ScaleListener {
        boolean onScale(TouchGestureDetector touchGestureDetector);

        boolean onScaleBegin(TouchGestureDetector touchGestureDetector);

        void onScaleEnd(TouchGestureDetector touchGestureDetector);
    }

    public TouchGestureDetector(Context context, ScaleListener scaleListener) {
        this(context, scaleListener, null);
    }

    /**
     * The handler is passed to the double-tap GestureDetector; double tap and stylus scale are
     * switched on only above the shown targetSdkVersion values.
     */
    public TouchGestureDetector(Context context, ScaleListener scaleListener, Handler handler) {
        this.context = context;
        this.listener = scaleListener;
        this.touchSlopX2 = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        this.spanSlopThreshold = 56;
        this.handler = handler;
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion > 18) {
            setDoubleTapEnabled(true);
        }
        if (targetSdkVersion > 22) {
            setStylusScaleEnabled(true);
        }
    }

    private boolean isQuickScaleActive() {
        return this.quickScaleMode != 0;
    }

    public float getCurrentSpan() {
        return this.currentSpan;
    }

    public float getFocusX() {
        return this.focusX;
    }

    public float getFocusY() {
        return this.focusY;
    }

    public float getPreviousSpan() {
        return this.previousSpan;
    }

    /**
     * Two-pointer mode returns current/previous, e.g. 300/200 = 1.5, or 1 when previousSpan is 0.
     * Quick scale returns 1 plus or minus half the relative change, with the sign taken from the
     * pointer's side of the anchor.
     */
    public float getScaleFactor() {
        if (isQuickScaleActive()) {
            boolean isShrinkingGesture = this.isVerticalGesture && this.currentSpan < this.previousSpan;
            if (!this.isVerticalGesture && this.currentSpan > this.previousSpan) {
                isShrinkingGesture = true;
            }
            // Example: previous 200, current 180, pointer above the anchor gives |1 - 0.9| * 0.5 =
            // 0.05, so the flag is set and the result is 1.05.
            float spanDiff = Math.abs(1.0f - (this.currentSpan / this.previousSpan)) * 0.5f;
            // Too small a previous span yields no scaling, and any NaN from a zero divisor above
            // is discarded.
            if (this.previousSpan <= this.touchSlopX2) {
                return 1.0f;
            }
            if (isShrinkingGesture) {
                return 1.0f + spanDiff;
            }
            return 1.0f - spanDiff;
        } else if (this.previousSpan > 0.0f) {
            return this.currentSpan / this.previousSpan;
        } else {
            return 1.0f;
        }
    }

    public boolean isInProgress() {
        return this.inProgress;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean gestureEnded;
        boolean pointersChanged;
        boolean pointerUp;
        int pointerIndexToRemove;
        float centerX;
        float span;
        this.eventTime = motionEvent.getEventTime();
        int actionMasked = motionEvent.getActionMasked();
        // The detector sees the event first, so a double tap on this DOWN has already set
        // quickScaleMode when it is read below.
        if (this.doubleTapEnabled) {
            this.gestureDetector.onTouchEvent(motionEvent);
        }
        int pointerCount = motionEvent.getPointerCount();
        // 32 is MotionEvent.BUTTON_STYLUS_PRIMARY.
        boolean stylusButtonDown = (motionEvent.getButtonState() & 32) != 0;
        int currentQuickScaleMode = this.quickScaleMode;
        // Letting go of the stylus button ends only a stylus-started quick scale.
        boolean stylusButtonReleased = currentQuickScaleMode == 2 && !stylusButtonDown;
        // Action 1 is UP and 3 is CANCEL.
        if (actionMasked == 1 || actionMasked == 3 || stylusButtonReleased) {
            gestureEnded = true;
        } else {
            gestureEnded = false;
        }
        // On DOWN or at the end, an active scale gets onScaleEnd and the quick-scale state is
        // cleared. A quick scale set by a double tap on this same DOWN is kept, because it is
        // cleared only when the gesture ends. An ended gesture returns here without computing a
        // span.
        if (actionMasked == 0 || gestureEnded) {
            if (this.inProgress) {
                this.listener.onScaleEnd(this);
                this.inProgress = false;
                this.spanAtStart = 0.0f;
                this.quickScaleMode = 0;
            } else if (currentQuickScaleMode != 0 && gestureEnded) {
                this.inProgress = false;
                this.spanAtStart = 0.0f;
                this.quickScaleMode = 0;
            }
            if (gestureEnded) {
                return true;
            }
        }
        // Pressing the stylus button while idle starts a stylus quick scale anchored at this
        // event.
        if (!this.inProgress && this.stylusScaleEnabled && !isQuickScaleActive() && !gestureEnded && stylusButtonDown) {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            this.quickScaleMode = 2;
            this.spanAtStart = 0.0f;
        }
        // The pointer set changes on DOWN (0), POINTER_DOWN (5) or POINTER_UP (6).
        if (actionMasked == 0 || actionMasked == 6 || actionMasked == 5 || stylusButtonReleased) {
            pointersChanged = true;
        } else {
            pointersChanged = false;
        }
        if (actionMasked == 6) {
            pointerUp = true;
        } else {
            pointerUp = false;
        }
        // A pointer that is lifting is left out of the focus and the span.
        if (pointerUp) {
            pointerIndexToRemove = motionEvent.getActionIndex();
        } else {
            pointerIndexToRemove = -1;
        }
        float focusY = 0.0f;
        // In quick scale the focus stays at the anchor; only the primary pointer's y decides the
        // direction.
        if (isQuickScaleActive()) {
            centerX = this.downX;
            float centerY = this.downY;
            if (motionEvent.getY() < centerY) {
                this.isVerticalGesture = true;
            } else {
                this.isVerticalGesture = false;
            }
            focusY = centerY;
        } else {
            // Otherwise the focus is the mean of the remaining pointers, e.g. (100,100) and
            // (300,100) give (200,100).
            float sumY = 0.0f;
            float sumX = 0.0f;
            for (int index = 0; index < pointerCount; index++) {
                if (pointerIndexToRemove != index) {
                    sumX += motionEvent.getX(index);
                    sumY += motionEvent.getY(index);
                }
            }
            float pointerCountEffective = pointerUp ? pointerCount - 1 : pointerCount;
            focusY = sumY / pointerCountEffective;
            centerX = sumX / pointerCountEffective;
        }
        // Each axis span is twice the mean absolute distance from the focus. With the example
        // above, spanX = (100+100)/2*2 = 200 and spanY = 0, so the span is hypot = 200. A
        // quick-scale pointer 60 below its anchor gives span 120.
        float deviationSumX = 0.0f;
        float deviationSumY = 0.0f;
        for (int index = 0; index < pointerCount; index++) {
            if (pointerIndexToRemove != index) {
                deviationSumX += Math.abs(motionEvent.getX(index) - centerX);
                deviationSumY += Math.abs(motionEvent.getY(index) - focusY);
            }
        }
        float spanPointerCount = pointerUp ? pointerCount - 1 : pointerCount;
        float newSpanX = deviationSumX / spanPointerCount * 2.0f;
        float newSpanY = deviationSumY / spanPointerCount * 2.0f;
        if (isQuickScaleActive()) {
            span = newSpanY;
        } else {
            span = (float) Math.hypot(newSpanX, newSpanY);
        }
        boolean wasInProgress = this.inProgress;
        this.focusX = centerX;
        this.focusY = focusY;
        // A two-pointer scale ends when the span drops below the threshold or the pointers change.
        // Since wasInProgress stays true, a still-large span restarts it at once below from fresh
        // baselines.
        if (!isQuickScaleActive() && this.inProgress && (span < this.spanSlopThreshold || pointersChanged)) {
            this.listener.onScaleEnd(this);
            this.inProgress = false;
            this.spanAtStart = span;
        }
        // Resetting every baseline stops the factor from jumping when a finger is added or
        // removed.
        if (pointersChanged) {
            this.prevSpanX = newSpanX;
            this.spanX = newSpanX;
            this.prevSpanY = newSpanY;
            this.spanY = newSpanY;
            this.previousSpan = span;
            this.currentSpan = span;
            this.spanAtStart = span;
        }
        int spanSlopThreshold = isQuickScaleActive() ? this.touchSlopX2 : this.spanSlopThreshold;
        // Begins on a restart or once the span leaves spanAtStart by more than touchSlopX2. With
        // touchSlopX2 of 32 and spanAtStart of 200, that means a span above 232 or below 168, and
        // at least the threshold.
        if (!this.inProgress && span >= spanSlopThreshold && (wasInProgress || Math.abs(span - this.spanAtStart) > this.touchSlopX2)) {
            this.prevSpanX = newSpanX;
            this.spanX = newSpanX;
            this.prevSpanY = newSpanY;
            this.spanY = newSpanY;
            this.previousSpan = span;
            this.currentSpan = span;
            this.focusTime = this.eventTime;
            this.inProgress = this.listener.onScaleBegin(this);
        }
        // Action 2 is MOVE. Previous values advance only when no scale runs or onScale returns
        // true.
        if (actionMasked == 2) {
            this.spanX = newSpanX;
            this.spanY = newSpanY;
            this.currentSpan = span;
            boolean updatePrevious = true;
            if (this.inProgress) {
                updatePrevious = this.listener.onScale(this);
            }
            if (updatePrevious) {
                this.prevSpanX = this.spanX;
                this.prevSpanY = this.spanY;
                this.previousSpan = this.currentSpan;
                this.focusTime = this.eventTime;
            }
        }
        // Every event is reported as consumed.
        return true;
    }

    /**
     * The detector is created once and kept; disabling only stops feeding it events.
     */
    public void setDoubleTapEnabled(boolean enabled) {
        this.doubleTapEnabled = enabled;
        if (enabled && this.gestureDetector == null) {
            this.gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    TouchGestureDetector.this.downX = motionEvent.getX();
                    TouchGestureDetector.this.downY = motionEvent.getY();
                    TouchGestureDetector.this.quickScaleMode = 1;
                    return true;
                }
            }, this.handler);
        }
    }

    public void setStylusScaleEnabled(boolean enabled) {
        this.stylusScaleEnabled = enabled;
    }
}
