package com.pelmelin.core.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import kotlin.math.absoluteValue

/**
 * Gives a flip its end values when it starts: half a turn about the vertical axis, and the
 * elevations of the side that ends up in view. Seen from the back, the front image drops below the
 * back image (-1 against 0) and the touch point stays above it at 1; seen from the front, they
 * return to 2 and 4 as reset leaves them.
 */
class FlipAnimationListener(
    private val animatorElevationFrontImage: ObjectAnimator,
    private val animatableObject: AnimatableObject,
    private val animatorElevationTouchPoint: ObjectAnimator,
    private val animatorRotationY: ObjectAnimator,
    private val counterClockWise: Boolean
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        val rotationY = animatableObject.contentView.rotationY
        val showsBack = (rotationY % 360f).absoluteValue.let { it > 90f && it < 270f }
        animatorRotationY.setFloatValues(rotationY, rotationY + if (counterClockWise) -180f else 180f)
        animatorElevationFrontImage.setFloatValues(animatableObject.frontImage.elevation, if (showsBack) 2f else -1f)
        animatorElevationTouchPoint.setFloatValues(animatableObject.touchPoint.elevation, if (showsBack) 4f else 1f)
    }
}
