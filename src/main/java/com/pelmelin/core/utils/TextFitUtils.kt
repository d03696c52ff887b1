package com.pelmelin.core.utils

import android.util.TypedValue
import android.widget.TextView

// Shrinks the text size by binary search until the trimmed text fits the view's width inside its
// padding.
fun TextView.fitTextToWidth() {
    val maxWidth = width - totalPaddingLeft - totalPaddingRight
    val textToFit = text.toString().trim()
    val textPaint = paint

    // Text that already fits keeps its size, so this only ever shrinks, starting from the current
    // size as the upper bound.
    if (textPaint.measureText(textToFit) <= maxWidth) return

    var minTextSize = 0f
    var maxTextSize = textSize
    // Stops once the bounds are within 1px. For a 40px start, the first trial size is 20px.
    while (maxTextSize - minTextSize > 1f) {
        val textSize = (maxTextSize - minTextSize) / 2 + minTextSize
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        if (textPaint.measureText(textToFit) <= maxWidth) {
            minTextSize = textSize
        } else {
            maxTextSize = textSize
        }
    }

    // The last trial size may not have fitted, so apply minTextSize, which only ever holds sizes
    // that measured as fitting.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
}
