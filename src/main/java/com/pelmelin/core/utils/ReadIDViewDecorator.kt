/*
 * Applies colours from UIResources to standard widgets, each colour resolved through the view's
 * own context.
 */
package com.pelmelin.core.utils

import android.content.res.ColorStateList
import android.widget.ProgressBar
import android.widget.TextView
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor

/**
 * Colours views with the flow's UIResources.
 */
object ReadIDViewDecorator {

    @JvmStatic
    fun styleProgressBar(progressBar: ProgressBar, uiResources: UIResources) {
        // Only the indeterminate tint is set, so this affects spinner-style bars; a determinate
        // bar's progress tint stays as its style sets it.
        progressBar.indeterminateTintList =
            ColorStateList.valueOf(uiResources.get(progressBar.context, ReadIDColor.LOADING_COLOR))
    }

    @JvmStatic
    fun styleSecondaryButton(button: TextView, uiResources: UIResources) {
        button.setTextColor(uiResources.get(button.context, ReadIDColor.SECONDARY_BUTTON_TEXT_COLOR))
    }
}
