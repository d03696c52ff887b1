package com.pelmelin.core.animations

/**
 * Where the touch point sits on an image, as fractions of the image's width and height measured
 * from its centre: (-0.5, -0.5) is the top left corner.
 */
interface TouchPointLocation {
    val offsetXPercentage: Float
    val offsetYPercentage: Float
}
