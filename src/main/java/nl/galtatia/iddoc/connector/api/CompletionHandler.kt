package nl.galtatia.iddoc.connector.api

import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Receives the session a server request produced.
 */
fun interface CompletionHandler {
    fun requestSucceeded(session: ReadIDSession)
}
