/*
 * Builds and shows a Material alert dialog from three string resources, with a positive button
 * that only closes it.
 */
package com.wellenix.mjcs.datachecks

import android.content.Context
import android.view.WindowManager
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal object ManualAddressInputErrorDialog {
    fun show(
        context: Context,
        @StringRes titleResId: Int,
        @StringRes descriptionResId: Int,
        @StringRes buttonResId: Int,
    ) {
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(titleResId)
            .setMessage(descriptionResId)
            .setPositiveButton(buttonResId, null)
            .create()

        // The flag is set on the created window before show; with FLAG_NOT_FOCUSABLE the dialog
        // window does not take input focus.
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        dialog.show()
    }
}
