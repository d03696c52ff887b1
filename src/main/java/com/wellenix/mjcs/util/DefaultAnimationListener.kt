package com.wellenix.mjcs.util

import android.animation.Animator

/** An animator listener that runs [onStart] when the animation starts and [onEnd] when it ends. */
class DefaultAnimationListener(private val onStart: (() -> Unit)?, private val onEnd: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        onStart?.invoke()
    }

    override fun onAnimationEnd(animation: Animator) {
        onEnd()
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit
}
