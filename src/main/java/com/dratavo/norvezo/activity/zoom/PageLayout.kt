package com.dratavo.norvezo.activity.zoom

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import app.zoom.MotionListener
import app.zoom.PageEventListener
import app.zoom.ZoomGestureHandler

/**
 * One page of the signature placing screen: the page preview with the overlay of placed
 * signatures above it, both of the size the adapter gives them. The page is pinch-zoomed and
 * panned by [zoomEngine]: the zoom scales this layout around its pivot, and panning or flinging
 * moves the pivot. A tap on the page reaches the MotionListener given to [setupPage], in overlay
 * coordinates. The PageEventListener hears when a gesture starts and ends, so the page carousel
 * holds still meanwhile, and when a zoom starts and ends, so the popup of a selected signature is
 * hidden and shown again at the new zoom.
 */
class PageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val preview: ImageView = ImageView(context)

    /** Named getOverlayView for Java, since View.getOverlay() already exists. */
    @get:JvmName("getOverlayView")
    val overlay: OverlayView = OverlayView(context)

    private var pageEventListener: PageEventListener? = null
    private var position = 0

    /**
     * The ZoomLayoutCallback is a separate object, as its names (setTranslationX, getPivotX ...)
     * would otherwise override this view's own.
     */
    val zoomEngine = ZoomGestureHandler(context, object : ZoomGestureHandler.ZoomLayoutCallback {
        override fun getOverlayLayout(): OverlayView? = overlay

        override fun setScale(scaleX: Float, scaleY: Float) {
            this@PageLayout.scaleX = scaleX
            this@PageLayout.scaleY = scaleY
        }

        override fun setPivot(pivotX: Float, pivotY: Float) {
            this@PageLayout.pivotX = pivotX
            this@PageLayout.pivotY = pivotY
        }

        override fun getPivotX(): Float = this@PageLayout.pivotX

        override fun getPivotY(): Float = this@PageLayout.pivotY

        override fun setTranslationX(translationX: Float) {
            this@PageLayout.translationX = translationX
        }

        override fun setTranslationY(translationY: Float) {
            this@PageLayout.translationY = translationY
        }

        override fun cancelAnimation() {
            animate().cancel()
        }

        override fun onScaleStart() {
            pageEventListener?.onInteractionStarted()
            pageEventListener?.onPageSelected(position)
        }

        override fun onGestureStart() {
            pageEventListener?.onPageChanged(position)
        }

        override fun onGestureEnd() {
            pageEventListener?.onInteractionFinished()
        }

        override fun onZoomAnimationStart() {}

        override fun onZoomAnimationEnd() {
            pageEventListener?.onPageChanged(position)
        }

        override fun onTopEdgeReached() {}

        override fun onBottomEdgeReached() {}

        override fun isPannable(): Boolean = scaleX > 1f
    })

    init {
        addView(preview, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(overlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    /**
     * Binds this layout to the page at [position]: taps go to [motionListener], gesture and zoom
     * events to [listener].
     */
    fun setupPage(listener: PageEventListener?, position: Int, motionListener: MotionListener?) {
        pageEventListener = listener
        this.position = position
        zoomEngine.setTapListener(motionListener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        zoomEngine.setBounds(RectF(0f, 0f, w.toFloat(), h.toFloat()))
    }

    /**
     * Touches no signature took. Panning a zoomed page holds the carousel from its start; the
     * event is always taken, so the gesture detectors see the whole gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN && scaleX > 1f) {
            pageEventListener?.onInteractionStarted()
        }
        zoomEngine.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
            pageEventListener?.onInteractionFinished()
        }
        return true
    }
}
