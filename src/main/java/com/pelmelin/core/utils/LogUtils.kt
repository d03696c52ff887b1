/*
 * Thin wrappers over android.util.Log; @JvmStatic lets Java callers reach them without the
 * INSTANCE field.
 */
package com.pelmelin.core.utils

import android.util.Log

/**
 * Logging of the screens, through android.util.Log.
 */
object LogUtils {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, throwable: Throwable? = null) {
        Log.w(tag, msg, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
    }
}
