/*
 * Chains two animators: when the animator it listens to ends, it starts the one it was given, and
 * the start, repeat and cancel callbacks do nothing.
 */
package com.dratavo.norvezo.loader

import android.animation.Animator
import android.animation.ValueAnimator

class RestartAnimatorListener(private val valueAnimator: ValueAnimator) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animator: Animator) = Unit

    override fun onAnimationEnd(animator: Animator) {
        valueAnimator.start()
    }

    override fun onAnimationCancel(animator: Animator) = Unit

    override fun onAnimationStart(animator: Animator) = Unit
}
