package com.pelmelin.core.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView

/**
 * Swaps the image when the animation it listens to starts, so the swap takes its place in a
 * sequence.
 */
class ImageReplaceListener(private val imageView: ImageView?, private val imageResource: Int) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        imageView?.setImageResource(imageResource)
    }
}
