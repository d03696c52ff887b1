package com.wellenix.mjcs

import android.content.Context
import android.graphics.Bitmap
import com.wellenix.mjcs.performer.SmartCaptureImage
import com.wellenix.mjcs.scanner.ScannerError

/**
 * The in-process hub between the host and the journey's screens: the host registers to set its
 * listeners, the journey reads them. Every registration gets the same service until it is
 * unregistered; a later registration then gets a new one with no listeners.
 */
class MjcsEventService private constructor() {
    private var customerJourneyEventListener: CustomerJourneyEventListener? = null
    private var multiJourneyDefinitionListener: MultiJourneyDefinitionListener? = null
    private var scannerListener: ScannerListener? = null

    /** TEMP (issue B's contract) */
    interface ScannerListener {
        fun onDocumentScanned(image: SmartCaptureImage)
        fun onSelfie(bitmap: Bitmap)
        fun onScannerError(error: ScannerError)
    }

    companion object {
        private var current: MjcsEventService? = null

        @JvmStatic
        fun registerService(context: Context, onConnected: (MjcsEventService) -> Unit) {
            val service = synchronized(this) {
                current ?: MjcsEventService().also { current = it }
            }
            onConnected(service)
        }
    }

    fun unregisterService(context: Context) {
        synchronized(MjcsEventService) {
            if (current === this) current = null
        }
    }

    fun setCustomerJourneyEventListener(listener: CustomerJourneyEventListener?) {
        customerJourneyEventListener = listener
    }

    fun getCustomerJourneyEventListener(): CustomerJourneyEventListener? = customerJourneyEventListener

    fun setMultiJourneyDefinitionListener(listener: MultiJourneyDefinitionListener?) {
        multiJourneyDefinitionListener = listener
    }

    fun getMultiJourneyDefinitionListener(): MultiJourneyDefinitionListener? = multiJourneyDefinitionListener

    fun setScannerListener(listener: ScannerListener?) {
        scannerListener = listener
    }

    fun registerDocumentScannerEvent(image: SmartCaptureImage) {
        scannerListener?.onDocumentScanned(image)
    }

    fun registerSelfieEvent(bitmap: Bitmap) {
        scannerListener?.onSelfie(bitmap)
    }

    fun registerDocumentScannerError(error: ScannerError) {
        scannerListener?.onScannerError(error)
    }
}
