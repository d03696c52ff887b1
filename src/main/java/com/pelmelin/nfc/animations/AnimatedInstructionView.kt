/*
 * Keeps an instruction view hidden until it is needed and ties its visibility to its animation:
 * show starts the animation and then reveals the view, and hide stops it and conceals the view.
 */
package com.pelmelin.nfc.animations

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.viewmodels.AnimationViewData

abstract class AnimatedInstructionView<T : AnimationViewData>(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        InstructionView<T>(context, attrs, defStyleAttr) {

    init {
        visibility = View.INVISIBLE
    }

    fun show() {
        if (visibility == View.INVISIBLE) {
            start()
            visibility = View.VISIBLE
        }
    }

    fun hide() {
        // GONE counts as shown here, so hide still calls stop on a GONE view, while show only acts
        // on an INVISIBLE one.
        if (visibility != View.INVISIBLE) {
            stop()
            visibility = View.INVISIBLE
        }
    }
}
