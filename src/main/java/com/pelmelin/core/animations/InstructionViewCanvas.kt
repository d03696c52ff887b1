/*
 * Layout that fixes its own size from the width it is offered and passes that size to its
 * AnimatableObject children before measuring.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.children
import kotlin.math.roundToInt

internal class InstructionViewCanvas @JvmOverloads internal constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Converts density-independent pixels to pixels, truncating the result toward zero.
     */
    private fun Context.dpToPx(valueInDP: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            valueInDP.toFloat(), resources.displayMetrics).toInt()
    }

    // Sizes the canvas as a fraction of the available width, with a 3:4 width to height ratio.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthDP = View.MeasureSpec.getSize(widthMeasureSpec)
        val isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // Portrait uses 75% of the width; landscape uses 27.5% when the offered width is at most
        // 860dp in pixels, otherwise 40%.
        val factor = when {
            isPortrait -> 0.75f
            widthDP <= context.dpToPx(860) -> 0.275f
            else -> 0.4f
        }
        val innerWidth = (widthDP * factor).roundToInt()
        // Example: landscape with 2000px offered at density 2 exceeds 1720px, so the width is 800
        // and the height is 800 / 0.75 = 1067 after rounding.
        val innerHeight = (innerWidth / 0.75f).roundToInt()

        // Children receive the size before super.onMeasure measures them.
        children.forEach {
            if (it is AnimatableObject) {
                it.setInstructionCanvasSize(innerWidth, innerHeight)
            }
        }

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY))
    }
}
