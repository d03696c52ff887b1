package com.wellenix.mjcs

import android.content.Context

/**
 * The in-process hub between the host and the journey's screens: the host registers to set its
 * listeners, the journey reads them. Every registration gets the same service until it is
 * unregistered; a later registration then gets a new one with no listeners.
 */
class MjcsEventService private constructor() {
    private var customerJourneyEventListener: CustomerJourneyEventListener? = null
    private var multiJourneyDefinitionListener: MultiJourneyDefinitionListener? = null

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
}
