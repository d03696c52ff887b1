package com.pelmelin.core.repositories

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.ErrorHandler

/**
 * Handles server errors.
 *
 * @property continuation The continuation used to lift the result of the server into coroutine context.
 */
internal class ContinuationErrorHandler(private val continuation: Continuation<ReadIDSession>) : ErrorHandler {

    /**
     * Makes the suspended commitSession call throw this throwable instead of returning a session.
     */
    override fun onError(throwable: Throwable) {
        continuation.resumeWithException(throwable)
    }
}
