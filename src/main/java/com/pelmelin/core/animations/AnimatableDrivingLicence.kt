/*
 * Shows a scaled animatable document whose front and back images are the driving licence
 * drawables, set as soon as the view is constructed.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.R

class AnimatableDrivingLicence @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScaledAnimatableDocument(context, attrs, defStyleAttr) {

    /**
     * Runs after the superclass constructor, so both images are in place before any caller touches
     * the view.
     */
    init {
        setInitialFrontImageResource(R.drawable.readid_svg_driving_licence_front)
        setInitialBackImageResource(R.drawable.readid_svg_driving_licence_back)
    }
}
