package com.pelmelin.nfc.animations

import com.pelmelin.core.animations.TouchPointLocation

internal const val DEFAULT_ALPHA_VALUE = 0.5f
internal const val FULL_ALPHA_VALUE = 1f

/**
 * Where a document's chip lies, as a page region of the document image.
 */
internal enum class DocumentLocation(val offsetXPercentage: Float, val offsetYPercentage: Float) {
    LEFT_PAGE_BOTTOM(-0.25f, 0.3f),
    RIGHT_PAGE_TOP(0.25f, -0.3f),
    RIGHT_PAGE_BOTTOM(0.25f, 0.3f),
}

/**
 * A document touch point placed on a [DocumentLocation], with the [alpha] it is drawn at.
 */
internal abstract class AnimationTouchPoint(location: DocumentLocation, val alpha: Float) : TouchPointLocation {
    override val offsetXPercentage = location.offsetXPercentage
    override val offsetYPercentage = location.offsetYPercentage
}
