/*
 * Models the navigation a screen can request: forward or back to a fragment class, cancel with a
 * failure, or surface a session error.
 */
package com.pelmelin.core.utils

import androidx.fragment.app.Fragment
import com.pelmelin.core.results.FailureReason

sealed class NavigationRequest {

    class NextToFragment(val fragmentClass: Class<out Fragment>) : NavigationRequest()

    class BackToFragment(val fragmentClass: Class<out Fragment>, val nfcAttempts: Int = 0) : NavigationRequest()

    class CancelWithFailure(
        val reason: FailureReason,
        val clearData: Boolean = true,
        val nfcAttempts: Int = 0
    ) : NavigationRequest()

    /**
     * Carries a callback the handler can invoke to retry the failed step.
     */
    class ErrorOnSession(
        val sessionError: SessionError,
        val exception: Exception,
        val retryCallback: () -> Unit,
        val nfcAttempts: Int = 0
    ) : NavigationRequest()
}
