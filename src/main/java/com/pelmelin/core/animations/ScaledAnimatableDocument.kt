/*
 * Base for animatable documents that start with an initial image width percentage of 0.43, set
 * during construction.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet

/**
 * @hide
 */
abstract class ScaledAnimatableDocument internal constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AnimatableDocument(context, attrs, defStyleAttr) {
    init {
        setInitialImageWidthPercentage(0.43f)
    }
}
