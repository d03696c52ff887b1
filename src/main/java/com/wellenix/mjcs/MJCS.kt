package com.wellenix.mjcs

import android.content.Context
import android.util.Log

/**
 * The customer-journey SDK's entry point: holds the application context, the configuration the
 * screens read and the SDK's logging.
 */
object MJCS {
    var context: Context? = null
        private set
    private val configuration = MJCSConfiguration()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getConfiguration(): MJCSConfiguration = configuration

    fun logD(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun logI(tag: String, message: String) {
        Log.i(tag, message)
    }
}

/**
 * Settings of the journey's screens.
 */
class MJCSConfiguration {
    var mjcsLogoShow: Boolean = true
    var isOverrideDocumentScannerCancelEnabled: Boolean = false
}
