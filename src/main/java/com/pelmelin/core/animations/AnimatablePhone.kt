package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet

/**
 * A phone in the instruction animations; its images and touch point (the NFC antenna) are set by
 * the animation that shows it.
 */
open class AnimatablePhone @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatableObject(context, attrs, defStyleAttr) {
    init {
        setInitialImageWidthPercentage(0.3f)
    }
}
