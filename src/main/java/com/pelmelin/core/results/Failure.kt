package com.pelmelin.core.results

/**
 * The failure a run ended with: the reason, the screen it happened on and the chip read attempts
 * made. isInfoCheckFailure marks a failure reported while the flow goes on with another step.
 */
class Failure(
    val failureReason: FailureReason,
    val screen: Screen,
    val nfcAttempts: Int,
    val isInfoCheckFailure: Boolean
)
