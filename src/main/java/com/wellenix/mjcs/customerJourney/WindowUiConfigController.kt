package com.wellenix.mjcs.customerJourney

import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.annotation.IdRes

/** Applies the journey's window settings to a screen. */
object WindowUiConfigController {
    /**
     * Keeps the screen on while the journey's screen shows and lays the content with id [rootId]
     * out edge to edge, under hidden system bars.
     */
    fun apply(activity: Activity, @IdRes rootId: Int) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity.findViewById<View>(rootId)?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}
