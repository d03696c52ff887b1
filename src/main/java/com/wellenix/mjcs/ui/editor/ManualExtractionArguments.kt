package com.wellenix.mjcs.ui.editor

/** The argument keys of [ManualExtractionFragment]. */
object ManualExtractionArguments {
    /** Int: the rotation, in degrees, the image starts with. */
    const val EXTRA_ROTATION = "rotation"

    /** Boolean: true to hand on the image cropped to the bounds, false for the whole image. */
    const val EXTRA_IS_CROPPED = "isCropped"

    /** Int: the longest edge, in pixels, the result is scaled down to. */
    const val EXTRA_MAX_IMAGE_LONGEST_EDGE_LENGHT = "maxImageLongestEdgeLength"
}
