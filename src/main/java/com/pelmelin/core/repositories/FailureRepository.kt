package com.pelmelin.core.repositories

import com.pelmelin.core.results.Failure
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen

/**
 * The failure the run ends with if it ends now.
 */
class FailureRepository(private val readIDDataRepository: ReadIDDataRepository) {

    fun getFailure(): Failure? = readIDDataRepository.failure

    fun clearFailure() {
        readIDDataRepository.failure = null
    }

    /**
     * The failure a failure screen shows when it starts.
     */
    fun startScreen(): Failure? = getFailure()

    /**
     * Records the failure and returns it. A user cancellation keeps the reason of a failure
     * recorded before it, such as NO_CHIP, so the caller learns why the user gave up.
     */
    fun updateFailure(
        failureReason: FailureReason,
        screen: Screen,
        nfcAttempts: Int,
        isInfoCheckFailure: Boolean = false
    ): Failure {
        val reason = getFailure()?.failureReason
            ?.takeIf { failureReason == FailureReason.USER_CANCELLED }
            ?: failureReason
        return Failure(reason, screen, nfcAttempts, isInfoCheckFailure).also { readIDDataRepository.failure = it }
    }
}
