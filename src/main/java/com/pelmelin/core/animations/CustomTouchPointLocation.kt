package com.pelmelin.core.animations

/**
 * A touch point location given by its offsets.
 */
data class CustomTouchPointLocation(
    override val offsetXPercentage: Float,
    override val offsetYPercentage: Float
) : TouchPointLocation
