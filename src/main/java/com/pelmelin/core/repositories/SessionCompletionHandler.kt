package com.pelmelin.core.repositories

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import nl.galtatia.iddoc.connector.api.CompletionHandler
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Handles successful server requests.
 *
 * @property repository The [SessionRepository] to store the ReadIDSession into when the request is successful.
 * @property continuation The continuation used to lift the result of the server into coroutine context.
 */
internal class SessionCompletionHandler(
    private val repository: SessionRepository,
    private val continuation: Continuation<ReadIDSession?>
) : CompletionHandler {

    override fun requestSucceeded(session: ReadIDSession) {
        // Storing through the repository also triggers the NFC location preload. It happens before
        // resuming, so the session is stored before retrieveSession releases its lock.
        repository.storeReadIDSession(session)
        continuation.resume(session)
    }
}
