package com.pelmelin.core.repositories

import android.content.Context

import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.isClientServerSession

import nl.galtatia.logging.android.LoggerConfiguration
import nl.galtatia.logging.android.RemoteLogger
import nl.galtatia.logging.data.MRZOCR
import nl.galtatia.logging.data.VIZCaptureResult
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Communication with the Logging SDK.
 */
class LoggingRepository(
    private val context: Context,
    private val readIDDataRepository: ReadIDDataRepository
) {
    /**
     * Logs that the access key was entered manually instead of being read by OCR.
     */
    fun logManualKeyUsed(isFront: Boolean) {
        // A new logger is created for the current session on each call, not kept between calls.
        val remoteLogger = RemoteLogger.create(context, readIDDataRepository.readIDSession)
        with(remoteLogger) {
            val vizResult: VIZCaptureResult = if (isFront) initFrontVizCaptureResult else initBackVizCaptureResult
            // An existing OCR result is reused so its other fields are sent unchanged. A new one
            // is attached only when none exists.
            val ocrResult = vizResult.ocrResult ?: MRZOCR().also { vizResult.ocrResult = it } // Reuse or create
            ocrResult.manualkeyUsed = true
            ocrResult.ocrUsed = false
            send()
        }
    }

    /**
     * Recreates the [RemoteLogger] object for the given [ReadIDSession].
     *
     * Logging is only restarted if there is a [Flow] present.
     */
    fun restartAnalytics(readIDSession: ReadIDSession) {
        // Without a flow, no logger is created at all.
        val flow = readIDDataRepository.flow ?: return
        // The flag is only ever written as false here. A client-server session also disables it.
        if (!LoggerConfiguration.isEnabled || flow.isClientServerSession()) {
            LoggerConfiguration.isEnabled = false // Don't keep enabling it, keep it disabled
        } else {
            LogUtils.d(TAG,"Restart ReadID analytics")
        }
        // Created even when logging is disabled
        RemoteLogger.create(context, readIDSession)
    }

    companion object {
        private const val TAG = "LoggingRepository"
    }
}
