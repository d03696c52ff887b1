/*
 * Opens a server session. The connector configuration is built from the flow's baseURL and
 * accessKey and handed to a session factory. Success and failure both arrive through the given
 * handlers rather than as a return value.
 */
package com.pelmelin.core.repositories

import android.content.Context
import com.pelmelin.core.flows.base.Flow
import java.net.URL
import nl.galtatia.iddoc.connector.MRTDConnectorConfiguration
import nl.galtatia.iddoc.connector.api.CompletionHandler
import nl.galtatia.mrtd.util.ErrorHandler

/**
 * Opens new server sessions with the flow's server and access key.
 */
class ReadIDSessionRepository {

    fun getNewReadIDSession(
        @Suppress("UNUSED_PARAMETER") context: Context,
        flow: Flow,
        completionHandler: CompletionHandler,
        errorHandler: ErrorHandler
    ) {
        // A null or malformed baseURL makes URL throw, and the error handler then gets the
        // exception with no session started. A null access key is passed on as an empty string.
        val configuration = try {
            MRTDConnectorConfiguration(URL(flow.baseURL), flow.accessKey.orEmpty())
        } catch (e: Exception) {
            errorHandler.onError(e)
            return
        }
        MrtdSessionManagerFactory(configuration).createSession(completionHandler, errorHandler)
    }
}
