/*
 * Turns raw touch events into pinch-zoom, drag and fling changes on a zoomable view, all applied
 * through ZoomLayoutCallback by moving the pivot and setting the scale. onTouchEvent lets an
 * ACTION_DOWN stop running animations, feeds every event to the TouchGestureDetector and then the
 * GestureDetector, and on ACTION_UP or ACTION_CANCEL turns the enabled flag back on.
 * GestureListener handles drags, flings and taps, ScaleListener handles pinches, and both clamp
 * the pivot into bounds and copy zoom and pivot values into zoomState. Until setBounds is called,
 * bounds is an empty rect at the origin, so every clamp pins the pivot to (0, 0).
 */
package app.zoom

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.dynamicanimation.animation.FlingAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import com.dratavo.norvezo.activity.zoom.OverlayView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ZoomGestureHandler(private val context: Context, private val zoomLayoutCallback: ZoomLayoutCallback) {
    /**
     * Relative moves in onScroll, onScale and the fling listeners start from getPivotX and
     * getPivotY, so whatever setPivot stored feeds into the next step.
     */
    interface ZoomLayoutCallback {
        fun getOverlayLayout(): OverlayView?
        fun setScale(scaleX: Float, scaleY: Float)
        fun setPivot(pivotX: Float, pivotY: Float)
        fun getPivotX(): Float
        fun getPivotY(): Float
        fun setTranslationX(translationX: Float)
        fun setTranslationY(translationY: Float)
        fun cancelAnimation()
        fun onScaleStart()
        fun onGestureStart()
        fun onGestureEnd()
        fun onZoomAnimationStart()
        fun onZoomAnimationEnd()
        fun onTopEdgeReached()
        fun onBottomEdgeReached()
        fun isPannable(): Boolean
    }

    /**
     * Runs two independent friction-decayed animations, one per axis, seeded from the fling
     * velocity; each update writes one pivot coordinate and keeps the other as read back from the
     * callback.
     */
    private inner class FlingRunner(private val velocityX: Float, private val velocityY: Float) : Runnable {
        private val xAnimation = FlingAnimation(FloatValueHolder())
        private val yAnimation = FlingAnimation(FloatValueHolder())

        fun isAnimating(): Boolean = xAnimation.isRunning || yAnimation.isRunning

        // A fast vertical fling that reaches one edge moves the stored pivot to the opposite edge
        fun clampToEdge(pivotY: Float) {
            // Only flings faster than 2000 pixels per second trigger the flip; a slower fling that
            // hits an edge just stops there, because FlingAnimation stops at its min and max
            // values.
            if (abs(velocityY) > 2000f) {
                when {
                    pivotY >= bounds.bottom -> {
                        zoomState.pivotY = bounds.top
                        zoomLayoutCallback.onBottomEdgeReached()
                    }
                    pivotY <= bounds.top -> {
                        zoomState.pivotY = bounds.bottom
                        zoomLayoutCallback.onTopEdgeReached()
                    }
                }
            }
        }

        private fun isPivotInBounds(): Boolean {
            // The comparison is strict, so a pivot lying exactly on the left or right edge makes
            // run do nothing.
            return zoomLayoutCallback.getPivotX() > bounds.left && zoomLayoutCallback.getPivotX() < bounds.right
        }

        fun cancelAnimations() {
            if (xAnimation.isRunning) {
                xAnimation.cancel()
            }
            if (yAnimation.isRunning) {
                yAnimation.cancel()
            }
        }

        override fun run() {
            // Skipped while a pinch has cleared enabled, which holds for a fling that ends a
            // pinch, or after setEnabled(false).
            if (!enabled || !isPivotInBounds()) {
                return
            }

            val pivotY = zoomLayoutCallback.getPivotY()
            val pivotX = zoomLayoutCallback.getPivotX()
            if (pivotY < bounds.top || pivotY > bounds.bottom || pivotX < bounds.left || pivotX > bounds.right) {
                return
            }

            // A pivot lying exactly on the top or bottom edge gets only the edge check, so a slow
            // fling starting there does nothing.
            if (zoomLayoutCallback.getPivotY() == bounds.bottom || zoomLayoutCallback.getPivotY() == bounds.top) {
                clampToEdge(zoomLayoutCallback.getPivotY())
                return
            }

            // Velocity is negated, matching onScroll: a swipe left gives velocityX -1000, start
            // velocity +1000, so pivotX grows toward bounds.right.
            xAnimation.setStartVelocity(-velocityX)
            xAnimation.setStartValue(zoomLayoutCallback.getPivotX())
            xAnimation.setMinValue(bounds.left)
            xAnimation.setMaxValue(bounds.right)
            xAnimation.setFriction(0.8f)
            xAnimation.addUpdateListener { _, value, _ ->
                zoomLayoutCallback.setPivot(value, zoomLayoutCallback.getPivotY())
                // Only this listener writes zoomState; the y listener changes zoomState.pivotY
                // only through the edge flip in clampToEdge.
                zoomState.pivotX = value
            }

            yAnimation.setStartVelocity(-velocityY)
            yAnimation.setStartValue(zoomLayoutCallback.getPivotY())
            yAnimation.setMinValue(bounds.top)
            yAnimation.setMaxValue(bounds.bottom)
            yAnimation.setFriction(0.8f)
            yAnimation.addUpdateListener { _, value, _ ->
                zoomLayoutCallback.setPivot(zoomLayoutCallback.getPivotX(), value)
                // Runs every frame, so the edge check fires once the animated value reaches
                // bounds.top or bounds.bottom.
                clampToEdge(value)
            }

            xAnimation.start()
            yAnimation.start()
        }
    }

    /**
     * Animates the scale linearly from startValue to endValue over 300 ms, setting both axes and
     * zoomState.zoom each frame. animationEndListener runs before onZoomAnimationEnd, so
     * ScaleListener's scale is already updated when the callback hears of the end.
     */
    private inner class ZoomAnimator(startValue: Float, endValue: Float, private val animationEndListener: () -> Unit) : Runnable {
        private val animator: ValueAnimator = ValueAnimator.ofFloat(startValue, endValue)

        override fun run() {
            animator.duration = 300
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener {
                zoomLayoutCallback.setScale(it.animatedValue as Float, it.animatedValue as Float)
                zoomState.zoom = it.animatedValue as Float
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    zoomLayoutCallback.onZoomAnimationStart()
                }
                override fun onAnimationEnd(animation: Animator) {
                    animationEndListener()
                    zoomLayoutCallback.onZoomAnimationEnd()
                }
                // If this animator is canceled, Android still calls onAnimationEnd after
                // onAnimationCancel, so the end listener and onZoomAnimationEnd still run.
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.start()
        }
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        private var flingRunner: FlingRunner? = null
        /**
         * Reused holder for the clamped target pivot computed by updateOffset.
         */
        private val offset = PointF()

        private fun updateOffset(e1: MotionEvent?, e2: MotionEvent?) {
            // The new pivot moves against the finger: pivotX 500 with the finger going from x 200
            // to 260 gives 500 + 200 - 260 = 440, then clamped into bounds.
            val newX = zoomLayoutCallback.getPivotX() + e1!!.x - e2!!.x
            val newY = zoomLayoutCallback.getPivotY() + e1.y - e2.y
            offset.x = max(bounds.left, min(newX, bounds.right))
            offset.y = max(bounds.top, min(newY, bounds.bottom))
        }

        /**
         * Called for ACTION_DOWN before either detector sees the event, so a running fling stops
         * the moment a finger touches.
         */
        fun onTouchDown() {
            if (zoomLayoutCallback.isPannable()) {
                zoomLayoutCallback.cancelAnimation()
            }
            if (flingRunner?.isAnimating() == true) {
                flingRunner?.cancelAnimations()
                flingRunner = null
            }
        }

        /**
         * Runs after both detectors handled the lifting event, so the onFling it triggered still
         * saw enabled as a pinch left it.
         */
        fun onTouchUp() {
            zoomLayoutCallback.onGestureEnd()
            enabled = true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Multi-finger lifts and active pinches give no fling, and false leaves the result to
            // the scale detector.
            if (e2.pointerCount == 1 && !scaleDetector.isInProgress()) {
                flingRunner = FlingRunner(velocityX, velocityY)
                flingRunner?.run()
                return true
            }
            return false
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (!enabled || e2.pointerCount != 1 || scaleDetector.isInProgress()) {
                return false
            }
            updateOffset(e1, e2)
            // Only pivotX is copied into zoomState here; zoomState.pivotY changes on scale end or
            // a fling edge flip.
            zoomState.pivotX = offset.x
            zoomLayoutCallback.setPivot(offset.x, offset.y)
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val layout = zoomLayoutCallback.getOverlayLayout()
            // Mutates the event in place into coordinates relative to the overlay layout before
            // tapListener sees it; a null overlay throws here.
            e.setLocation(e.x - layout!!.x, e.y - layout.y)
            tapListener?.onMotion(e, true)
            return false
        }
    }

    /**
     * Keeps its own running scale, multiplying in each frame's factor, instead of reading the
     * view's scale.
     */
    private inner class ScaleListener : TouchGestureDetector.ScaleListener {
        private var startX = 0f
        private var startY = 0f
        private var scaleAnimator: ZoomAnimator? = null
        /**
         * Span changes of 1 or less are ignored as jitter.
         */
        private val minSpanSlop = 1
        private var scale = 1f

        private fun hasValidSpan(detector: TouchGestureDetector): Boolean {
            val factor = detector.getScaleFactor()
            return !factor.isNaN() && !factor.isInfinite()
        }

        private fun isScaleInRange(): Boolean {
            return minScale <= scale && scale <= maxScale
        }

        override fun onScaleBegin(detector: TouchGestureDetector?): Boolean {
            zoomLayoutCallback.cancelAnimation()

            zoomLayoutCallback.onScaleStart()

            // Turning this off blocks onScroll and FlingRunner.run for the rest of the pinch.
            // ACTION_UP or ACTION_CANCEL always turns it back on, which also overrides an earlier
            // setEnabled(false).
            enabled = false
            // The focus at pinch start is the reference point for panning the pivot during the
            // pinch.
            startX = detector!!.getFocusX()
            startY = detector.getFocusY()
            return true
        }

        override fun onScaleEnd(detector: TouchGestureDetector?) {
            // Stores the scale and pivot before any snap-back; a scale from 1.0 to 3.0 inclusive
            // ends the pinch here.
            zoomState.zoom = scale
            zoomState.pivotX = zoomLayoutCallback.getPivotX()
            zoomState.pivotY = zoomLayoutCallback.getPivotY()
            zoomLayoutCallback.onGestureStart()
            if (isScaleInRange()) {
                return
            }

            // A pinch ending at 0.8 animates 0.8 to 1.0 and one ending at 3.4 animates 3.4 to 3.0;
            // scale takes the clamped value only when the animation ends.
            val finalValue = max(minScale, min(scale, maxScale))
            scaleAnimator = ZoomAnimator(scale, finalValue) {
                scale = finalValue
            }
            scaleAnimator?.run()
        }

        override fun onScale(detector: TouchGestureDetector?): Boolean {
            if (!hasValidSpan(detector!!)) {
                return false
            }

            // The factor is applied only while scale is in range, so one frame can overshoot (2.9
            // times 1.1 gives 3.19) and scaling then stops until onScaleEnd animates back.
            if (abs(detector.getCurrentSpan() - detector.getPreviousSpan()) > minSpanSlop && isScaleInRange()) {
                scale *= detector.getScaleFactor()
                zoomLayoutCallback.setScale(scale, scale)
                zoomLayoutCallback.setScale(scale, scale)
            }

            if (scale < 1f) {
                // Below 1.0 the pivot is set to half the width and height of bounds.
                zoomLayoutCallback.setPivot(bounds.width() / 2f, bounds.height() / 2f)
            } else {
                // At 1.0 or more, the pivot moves opposite to the focus shift since pinch start,
                // clamped into bounds.
                zoomLayoutCallback.setPivot(
                    max(bounds.left, min(zoomLayoutCallback.getPivotX() + startX - detector.getFocusX(), bounds.right)),
                    max(bounds.top, min(zoomLayoutCallback.getPivotY() + startY - detector.getFocusY(), bounds.bottom))
                )
            }
            return false
        }
    }

    private lateinit var bounds: RectF
    private var enabled = true
    private var tapListener: MotionListener? = null

    private val maxScale = 3.0f
    private val minScale = 1.0f

    private val gestureListener = GestureListener()
    private val scaleListener = ScaleListener()
    /**
     * Both detectors take their listeners at construction, and Kotlin initializes properties in
     * declaration order, so the listeners must be declared above.
     */
    private val scaleDetector = TouchGestureDetector(context, scaleListener)
    private val gestureDetector = GestureDetector(context, gestureListener)
    private val zoomState = ZoomState.companion.getInstance()

    init {
        bounds = RectF(0f, 0f, 0f, 0f)
    }

    fun isEnabled(): Boolean = enabled

    fun getTapListener(): MotionListener? = tapListener

    fun getBounds(): RectF = bounds

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setBounds(rect: RectF) {
        // Stores the caller's RectF itself, so later changes to rect change every clamp.
        bounds = rect
    }

    fun setTapListener(tapListener: MotionListener?) {
        this.tapListener = tapListener
    }

    fun onTouchEvent(event: MotionEvent?): Boolean {
        var eventHandled: Boolean
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            gestureListener.onTouchDown()
        }

        // The scale detector runs first so isInProgress is current when onScroll and onFling check
        // it.
        eventHandled = scaleDetector.onTouchEvent(event)
        // gestureDetector is called before the || so it sees every event even when the scale
        // detector handled it.
        eventHandled = gestureDetector.onTouchEvent(event) || eventHandled

        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            gestureListener.onTouchUp()
        }
        return eventHandled
    }
}
