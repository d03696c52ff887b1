/*
 * Turns the window's secure flag on or off from one boolean.
 */
package com.pelmelin.core.utils

import android.view.Window
import android.view.WindowManager.LayoutParams.FLAG_SECURE

fun Window.setSecureFlag(enabled: Boolean) {
    if (enabled) setFlags(FLAG_SECURE, FLAG_SECURE) else clearFlags(FLAG_SECURE)
}
