package com.wellenix.mjcs.util

import android.app.Activity
import android.app.ProgressDialog
import android.view.WindowManager
import com.wellenix.cameracontroller.CameraFragment

/** Hides the status bar for the activity's window. */
fun Activity.enableFullScreenMode() {
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

/** True while a dialog may be shown over the activity. */
fun Activity.isSafeToShow(): Boolean = !isFinishing && !isDestroyed

/** True when [dialog] is showing over the living activity, so it may be dismissed. */
fun Activity.isProgressDialogVisible(dialog: ProgressDialog?): Boolean = !isDestroyed && dialog?.isShowing == true

/**
 * Calls [onOpen] when the help opens and [onClose] when it closes; only smart capture
 * ([isFrameProcessing]) has anything to pause while the help shows.
 */
fun CameraFragment.setHelpListener(isFrameProcessing: Boolean, onOpen: () -> Unit, onClose: () -> Unit) {
    setHelpStateListener(if (isFrameProcessing) { open -> if (open) onOpen() else onClose() } else null)
}
