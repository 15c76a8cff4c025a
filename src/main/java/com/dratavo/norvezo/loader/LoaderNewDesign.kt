/*
 * Draws a loading indicator of two arcs, centered at 0 and 180 degrees, whose sweeps grow from 2
 * to 60 degrees and shrink back while the whole canvas turns from 360 to 0 degrees. The observable
 * properties push their values into the paint, bounds or animators, then redraw, relayout or
 * restart. Each arc loops by itself: the grow end starts the shrink, and the shrink end starts the
 * grow stored in arcAnimators. The rotation restarts itself while running is set. Animations start
 * during construction, restart on size changes and stop on detach.
 */
package com.dratavo.norvezo.loader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.dialog.StyleableIds
import kotlin.properties.Delegates

class LoaderNewDesign(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    /**
     * Delegates.observable runs its callback on every assignment, even of an equal value, so each
     * assignment in the init block takes effect.
     */
    var strokeWidth: Int by Delegates.observable(15) { _, _, _ ->
        arcPaint.strokeWidth = strokeWidth.toFloat()
        updateCircleBounds()
        invalidate()
    }

    /**
     * Size is the diameter plus one stroke width, e.g. radius 60 and stroke 15 give a 135 px
     * square; changing strokeWidth alone does not resize.
     */
    var radius: Int by Delegates.observable(60) { _, _, _ ->
        size = radius * 2 + strokeWidth
        updateCircleBounds()
        requestLayout()
    }

    var color: Int by Delegates.observable(Color.RED) { _, _, _ ->
        arcPaint.color = color
        invalidate()
    }

    /**
     * A turn lasts two arc phases plus 10 ms, 610 ms at the 300 ms default. Assigning restarts
     * everything, which is what starts the loader when the init block sets it.
     */
    var animationDuration: Int by Delegates.observable(300) { _, _, _ ->
        rotationAnimator.duration = (animationDuration * 2 + 10).toLong()
        restartAnimations()
    }

    private var arcPoints = SparseArray<PointF>()
    private var rotationDegrees = 0f
    private lateinit var circleBounds: RectF

    /**
     * Keyed like arcPoints by arc index; each pair holds the grow animator first and the shrink
     * animator second.
     */
    private val arcAnimators = SparseArray<Pair<ValueAnimator, ValueAnimator>>()
    private val rotationAnimator: ValueAnimator by lazy {
        ValueAnimator.ofInt(360, 0)
            .apply {
                startDelay = 10
                duration = (animationDuration * 2 + 10).toLong()
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    rotationDegrees = (it.animatedValue as Int).toFloat()
                    invalidate()
                }
                // Turns again after each turn until the animations are cancelled.
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        if (running) animator.start()
                    }
                })
            }
    }

    /**
     * Rebuilt on each start and used only to reach the grow and rotation animators when
     * cancelling.
     */
    private var animatorSet = AnimatorSet()
    /**
     * Color and stroke width are read when the paint is first used, and set again by their setters.
     */
    private val arcPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = this@LoaderNewDesign.color
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = this@LoaderNewDesign.strokeWidth.toFloat()
        }
    }
    private var running: Boolean = false

    private var size = 0

    init {
        context.obtainStyledAttributes(attributeSet, StyleableIds.LoaderNewDesign).apply {
            strokeWidth = getDimensionPixelSize(
                3,
                15
            )
            radius = getDimensionPixelSize(
                2,
                60
            )
            color = getColor(0, Color.RED)
            animationDuration = getInteger(
                1,
                300
            )
            size = radius * 2 + strokeWidth
        }.recycle()
        // The stroke width's observer fires while size is still 0, so the bounds are rebuilt once
        // size is known.
        updateCircleBounds()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimations()
    }

    /**
     * Clearing running first keeps the rotation listener from starting it again. Clearing the map
     * first means a shrink that ends later finds no grow animator to start.
     */
    private fun cancelAnimations() {
        running = false
        arcAnimators.clear()
        // The set itself is never started, so its cancel would not reach its animators.
        animatorSet.childAnimations.forEach { it.cancel() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        restartAnimations()
    }

    /**
     * The measure specs are ignored; the view always takes a size by size square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        size.let {
            setMeasuredDimension(it, it)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = (width / 2).toFloat()
        // Rotating around (width/2, width/2) turns about the center only because onMeasure makes
        // the view square.
        canvas?.rotate(rotationDegrees, x, x)
        for (index in 0 until arcPoints.size()) {
            val arcPoint = arcPoints.valueAt(index)
            canvas?.drawArc(circleBounds, arcPoint.x, arcPoint.y, false, arcPaint)
        }
    }


    /**
     * Insetting by half the stroke keeps the stroke inside the view, e.g. stroke 15 and size 135
     * give bounds from 7.5 to 127.5.
     */
    private fun updateCircleBounds() {
        val strokeWidthF = strokeWidth / 2f
        circleBounds = RectF(
            strokeWidthF,
            strokeWidthF,
            size - strokeWidthF,
            size - strokeWidthF
        )
    }

    private fun restartAnimations() {
        if (running) {
            cancelAnimations()
        }
        startAnimations()
    }

    private fun startAnimations() {
        running = true
        startArcAnimation(0, 0)
        startArcAnimation(1, 180)

        for (index in 0 until arcAnimators.size()) {
            val key = arcAnimators.keyAt(index)
            arcAnimators[key].first.start()
        }
        rotationAnimator.start()
        animatorSet = AnimatorSet()
        animatorSet.playTogether(listOf(
            arcAnimators[0].first,
            arcAnimators[1].first,
            rotationAnimator))
    }

    companion object {
        private const val maxSweep = 60
        private const val minSweep = 2
    }

    private fun startArcAnimation(key: Int, rotation: Int) {
        setArcPoint(key, rotation, minSweep)
        val shrinkAnimator = ValueAnimator.ofInt(maxSweep, minSweep)
            .apply {
                duration = animationDuration.toLong()
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    setArcPoint(key, rotation, it.animatedValue as Int)
                    invalidate()
                }
                // Looks the grow animator up by key when it ends, so it starts whatever pair is
                // stored at that moment, or nothing once the map is cleared.
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        arcAnimators[key]?.first?.start()
                    }
                })
            }
        val growAnimator = ValueAnimator.ofInt(minSweep, maxSweep)
            .apply {
                duration = animationDuration.toLong()
                interpolator = AccelerateDecelerateInterpolator()
                startDelay = 10
                addUpdateListener {
                    setArcPoint(key, rotation, it.animatedValue as Int)
                    invalidate()
                }
                addListener(RestartAnimatorListener(shrinkAnimator))
            }
        arcAnimators.put(key, Pair(growAnimator, shrinkAnimator))
    }

    // x holds the start angle, y the sweep angle
    private fun setArcPoint(key: Int, rotation: Int, sweep: Int) {
        // Subtracting half the sweep centers the arc on rotation, e.g. rotation 180 and sweep 60
        // give start 150; integer division rounds odd sweeps down, so sweep 3 starts at 179.
        arcPoints.put(key, PointF((rotation - sweep / 2).toFloat(), sweep.toFloat()))
    }
}
