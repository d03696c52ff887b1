/*
 * Checks how AppFailureViewModel and FailureRepository choose a FailureReason. Both share one
 * ReadIDDataRepository, so a session set on it changes the mapping. Failures and the flow are read
 * back through the ReadIDUI and ReadIDData statics, which outlive a test, so tearDown clears them
 * with ReadIDUI.clearAllData.
 */
package com.pelmelin.core

import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.FailureReason.AUTHORISATION_ERROR
import com.pelmelin.core.results.FailureReason.BACKGROUND_TIMEOUT
import com.pelmelin.core.results.FailureReason.CONNECTION_ERROR
import com.pelmelin.core.results.FailureReason.NO_CHIP
import com.pelmelin.core.results.FailureReason.NFC_ERROR
import com.pelmelin.core.results.FailureReason.SERVER_SESSION_ERROR
import com.pelmelin.core.results.FailureReason.SESSION_EXPIRED
import com.pelmelin.core.results.FailureReason.SSL_ERROR
import com.pelmelin.core.results.FailureReason.TOO_MANY_REQUESTS
import com.pelmelin.core.results.FailureReason.USER_CANCELLED
import com.pelmelin.core.results.Screen
import com.pelmelin.core.viewmodels.AppFailureViewModel
import java.net.UnknownHostException
import java.security.cert.CertificateExpiredException
import javax.net.ssl.SSLHandshakeException
import nl.galtatia.iddoc.connector.http.HttpException
import nl.galtatia.mrtd.model.ReadIDSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The failure a run reports: exceptions mapped to reasons, the background timeout, and which recorded reason a cancel keeps. */
class FailureMappingTest {
    private val data = ReadIDDataRepository()
    private val failures = FailureRepository(data)
    private val viewModel = AppFailureViewModel(data, failures)

    /**
     * An anonymous Flow with a 5000 ms background timeout, the threshold the timeout test measures
     * against.
     */
    private fun startFlow() = ReadIDData.setFlow(object : Flow() {}.apply { backgroundTimeout = 5000 })

    @After
    fun tearDown() = ReadIDUI.clearAllData()

    @Test
    fun exceptionsMapToReasons() {
        // This helper sets biometric to false and server to true unless a call overrides them.
        fun map(e: Throwable, biometric: Boolean = false, server: Boolean = true) = viewModel.mapToFailureReason(e, biometric, server)
        // SSL failures map to SSL_ERROR whether the server flag is false here or true for the
        // expired certificate.
        assertEquals(SSL_ERROR, map(SSLHandshakeException("pin"), server = false))
        assertEquals(SSL_ERROR, map(CertificateExpiredException()))
        // With the server flag false, an HTTP 500 is a CONNECTION_ERROR. With it true, 401, 429
        // and 503 each map to their own reason, and UnknownHostException maps to
        // SERVER_SESSION_ERROR.
        assertEquals(CONNECTION_ERROR, map(HttpException(500, null), server = false))
        assertEquals(SERVER_SESSION_ERROR, map(UnknownHostException()))
        assertEquals(AUTHORISATION_ERROR, map(HttpException(401, null)))
        assertEquals(TOO_MANY_REQUESTS, map(HttpException(429, null)))
        assertEquals(SERVER_SESSION_ERROR, map(HttpException(503, null)))
        // Other errors: no session counts as an expired one, unless biometric data was added.
        assertEquals(SESSION_EXPIRED, map(IllegalStateException()))
        assertEquals(SERVER_SESSION_ERROR, map(IllegalStateException(), biometric = true))
        data.readIDSession = ReadIDSession()
        assertEquals(SERVER_SESSION_ERROR, map(IllegalStateException()))
    }

    @Test
    fun backgroundTimeout() {
        // Before any flow is set, 20000 against 10000 gives SESSION_EXPIRED.
        assertEquals(SESSION_EXPIRED, viewModel.getTimeoutReason(20_000, 10_000))
        startFlow()
        // A second argument of 0 yields null, even though 20000 is past the flow's timeout.
        assertNull(viewModel.getTimeoutReason(20_000, 0))
        assertNull(viewModel.getTimeoutReason(15_000, 10_000))
        // 15001 - 10000 = 5001 ms is past the flow's 5000 ms, while 15000 - 10000 = 5000 is not,
        // so the limit must be strictly exceeded.
        assertEquals(BACKGROUND_TIMEOUT, viewModel.getTimeoutReason(15_001, 10_000))
    }

    @Test
    fun cancelKeepsAnEarlierReasonAndOthersReplaceIt() {
        // updateFailure stores the reason for Screen.NFC_READ with 2 attempts and returns the
        // stored failure, so each call shows which reason survived.
        fun update(reason: FailureReason) = failures.updateFailure(reason, Screen.NFC_READ, 2).failureReason
        assertEquals(USER_CANCELLED, update(USER_CANCELLED))
        assertEquals(NO_CHIP, update(NO_CHIP))
        // A cancellation after NO_CHIP keeps NO_CHIP, but the NFC_ERROR that follows replaces it.
        assertEquals(NO_CHIP, update(USER_CANCELLED))
        assertEquals(NFC_ERROR, update(NFC_ERROR))
        // The attempt count passed with the last update is kept on the failure.
        assertEquals(2, ReadIDUI.getFailure()!!.nfcAttempts)
        // Only a user cancellation is cleared by the failure screen.
        viewModel.clearUserCancelledFailure()
        assertEquals(NFC_ERROR, ReadIDUI.getFailure()!!.failureReason)
        data.readIDSession = ReadIDSession()
        // reportFailureAndResetSession also drops the repository's session.
        viewModel.reportFailureAndResetSession(USER_CANCELLED, true, Screen.NFC_READ, 1)
        assertNull(data.readIDSession)
        viewModel.clearFailure()
        // After clearFailure, a USER_CANCELLED reported from the animation screen is the only
        // failure, so clearing user cancellations leaves none.
        viewModel.reportFailure(USER_CANCELLED, Screen.NFC_ANIMATION, false, 0)
        viewModel.clearUserCancelledFailure()
        assertNull(ReadIDUI.getFailure())
    }
}
