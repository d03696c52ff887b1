/*
 * Turns errors and background timeouts into failure reasons and records them in the failure
 * repository, optionally clearing session data. Decisions read the data repository's flow and
 * session. Without a flow, the timeout check returns SESSION_EXPIRED. Without a session, an error
 * that matches no earlier case maps to SESSION_EXPIRED unless biometric data is present.
 */
package com.pelmelin.core.viewmodels

import androidx.lifecycle.ViewModel

import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertificateException

import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLProtocolException

import nl.galtatia.iddoc.connector.http.HttpException
import nl.galtatia.iddoc.connector.model.ClientServerReadIDSession

class AppFailureViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val failureRepository: FailureRepository = ServiceLocator.failureRepository
) : ViewModel() {

    /**
     * Read once at construction; falls back to default resources when no flow is set.
     */
    val uiResources: UIResources = readIDDataRepository.flow?.uiResources ?: UIResources()
    
    /**
     * Only a client-server session can report expiry; any other session type counts as live, and
     * no session counts as expired.
     */
    private fun isSessionExpired() = readIDDataRepository.readIDSession?.let { session ->
            session is ClientServerReadIDSession && session.isExpired
        } ?: true

    fun getTimeoutReason(
        elapsedRealtime: Long,
        lastForegroundRealtime: Long
    ): FailureReason? {
        val flow = readIDDataRepository.flow ?: return FailureReason.SESSION_EXPIRED
        return when {
            // Null means no timeout. For example, last foreground 1000, timeout 500 and now 1600
            // exceeds 1500, giving BACKGROUND_TIMEOUT. A non-positive timestamp or timeout
            // disables the check.
            lastForegroundRealtime <= 0 || flow.backgroundTimeout <= 0
                    || elapsedRealtime <= lastForegroundRealtime + flow.backgroundTimeout ->
                null
            else -> FailureReason.BACKGROUND_TIMEOUT
        }
    }

    fun clearUserCancelledFailure() {
        // A missing failure or any other reason stays stored.
        if (failureRepository.getFailure()?.failureReason == FailureReason.USER_CANCELLED) {
            failureRepository.clearFailure()
        }
    }

    fun startScreen() = failureRepository.startScreen()

    fun reportFailure(failureReason: FailureReason, screen: Screen, isInfoCheckFailure: Boolean, nfcAttempts: Int) {
        failureRepository.updateFailure(failureReason, screen, nfcAttempts, isInfoCheckFailure)
    }

    fun clearFailure() = failureRepository.clearFailure()

    fun reportFailureAndResetSession(
        failureReason: FailureReason,
        shouldAddBiometricData: Boolean,
        screen: Screen,
        nfcAttempts: Int
    ) {
        failureRepository.updateFailure(failureReason, screen, nfcAttempts, false)

        // Only this case drops the session and resets repository data; the failure is recorded
        // either way, with the info-check flag set to false.
        if (shouldAddBiometricData) {
            readIDDataRepository.apply {
                readIDSession = null
                resetData(false, true)
            }
        }
    }

    fun mapToFailureReason(
        e: Throwable,
        hasBiometricData: Boolean,
        shouldConnectToServer: Boolean
    ): FailureReason {
        // Order matters: SSL and certificate errors win even offline, and when no server
        // connection is expected every other error becomes CONNECTION_ERROR.
        return when {
            // SSL errors
            e is SSLHandshakeException || e is SSLProtocolException ||
                    CertificateException::class.java.isAssignableFrom(e.javaClass) ->
                FailureReason.SSL_ERROR

            // connection failures
            !shouldConnectToServer -> FailureReason.CONNECTION_ERROR
            e is UnknownHostException
                    || e is IllegalArgumentException
                    || e is SocketTimeoutException ->
                FailureReason.SERVER_SESSION_ERROR

            // HTTP errors
            e is HttpException -> when (e.responseCode) {
                401 -> FailureReason.AUTHORISATION_ERROR
                429 -> FailureReason.TOO_MANY_REQUESTS
                else -> FailureReason.SERVER_SESSION_ERROR
            }
            // session errors
            hasBiometricData || !isSessionExpired() -> FailureReason.SERVER_SESSION_ERROR
            else -> FailureReason.SESSION_EXPIRED
        }
    }
}
