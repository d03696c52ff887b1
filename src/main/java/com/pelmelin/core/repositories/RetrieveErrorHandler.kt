package com.pelmelin.core.repositories

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.ErrorHandler

/**
 * Handles failed server requests.
 *
 * @property continuation The continuation used to lift the result of the server into coroutine context.
 */
internal class RetrieveErrorHandler(private val continuation: Continuation<ReadIDSession?>) : ErrorHandler {

    /**
     * Makes retrieveSession throw this throwable. The previously stored session, null or expired,
     * is left unchanged.
     */
    override fun onError(throwable: Throwable) {
        continuation.resumeWithException(throwable)
    }
}
