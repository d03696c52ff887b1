/*
 * Tests MRTDSessionManager, ClientServerReadIDSession, VerifyTokenPoller, VerificationConnector
 * and ReadIDSessionSerializer, mostly against a local HTTPS StandInServer whose sessions,
 * challenges, committed JSON and analytics the tests read back. await turns each callback API into
 * a blocking call: it hands the API a CompletableFuture, idles the main looper until a callback
 * completes it, and rethrows a failure's cause. A session is created, filled through its NFC
 * session and committed before its token, validation and retrieval calls. One test uses a plain
 * HTTP server instead, and the last needs no server.
 */
package nl.galtatia.iddoc.connector.model

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import javax.net.ssl.HttpsURLConnection
import nl.galtatia.iddoc.connector.MRTDConnectorConfiguration
import nl.galtatia.iddoc.connector.api.Committable.CommitStatus
import nl.galtatia.iddoc.connector.api.FacialCallback
import nl.galtatia.iddoc.connector.api.orchestration.RetrieveIProovVerifyTokenCallback
import nl.galtatia.iddoc.connector.api.orchestration.ValidateIProovVerifyTokenCallback
import nl.galtatia.iddoc.connector.api.orchestration.VerifyVeriffCallback
import nl.galtatia.iddoc.connector.data.ActiveAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.data.ChipAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.data.VerifyToken
import nl.galtatia.iddoc.connector.data.VerifyTokenValidation
import nl.galtatia.iddoc.connector.data.orchestration.IProovResult
import nl.galtatia.iddoc.connector.data.orchestration.OrchestrationResult.State
import nl.galtatia.iddoc.connector.data.orchestration.RetrieveIProovVerifyTokenResponse
import nl.galtatia.iddoc.connector.data.orchestration.ValidateIProovVerifyTokenResponse
import nl.galtatia.iddoc.connector.data.orchestration.VerifyVeriffResponse
import nl.galtatia.iddoc.connector.http.HttpException
import nl.galtatia.iddoc.connector.http.NoResultException
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.API
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.NFC
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCounts
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.api.APICall
import nl.galtatia.mrtd.model.api.Metadata
import nl.galtatia.nfcjmrtd.MRTDManager
import org.jmrtd.lds.ActiveAuthenticationInfo
import org.jmrtd.lds.icao.DG14File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The connector and its branches against the stand-in ReadID server. */
@RunWith(RobolectricTestRunner::class)
class ConnectorTest {
    private val server = StandInServer(0, emptyMap())
    /**
     * The connector's base URL is the server's OData servlet path, and the second argument is
     * passed as given.
     */
    private val config = MRTDConnectorConfiguration(URL(server.baseUrl() + "idscanenterprisesvc/odata/v1/ODataServlet/"), "journey-1:token-1")
    private val manager = MRTDSessionManager(config)
    /**
     * Written as data group 1 and expected back byte for byte after a retrieve.
     */
    private val dg1 = byteArrayOf(0x61, 0x03, 0x5F, 0x1F, 0x00)

    /**
     * Every HttpsURLConnection then uses the server's client context, so the connector's requests
     * reach this server.
     */
    @Before
    fun setUp() = HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().socketFactory)

    @After
    fun tearDown() = server.stop()

    /** Runs [start], idling the main looper until the future it is given completes. */
    private fun <T> await(start: (CompletableFuture<T>) -> Unit): T {
        val result = CompletableFuture<T>()
        start(result)
        val end = System.currentTimeMillis() + 20_000
        // Callbacks posted to the main looper run only when it is idled here. The sleep leaves
        // time for work on other threads, for up to 20 s in all.
        while (!result.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return try {
            // getNow(null) gives null while the future is not done, and also when it was completed
            // with null. Both cases fail as "no callback".
            result.getNow(null) ?: throw AssertionError("no callback")
        } catch (e: CompletionException) {
            // A future completed exceptionally makes getNow throw CompletionException. Unwrapping
            // it lets tests check the connector's own exception, such as HttpException.
            throw e.cause!!
        }
    }

    /**
     * The manager returns this kind of session for a client-server configuration, as every test
     * here expects.
     */
    private fun createSession() = await<ReadIDSession> { f ->
        manager.createSession({ f.complete(it) }, { f.completeExceptionally(it) })
    } as ClientServerReadIDSession

    private fun commit(session: ClientServerReadIDSession) =
        await<ReadIDSession> { f -> session.commit({ f.complete(it) }, { f.completeExceptionally(it) }) }

    /**
     * One callback object serves both token retrieval and validation. Whichever result or error
     * arrives completes the future, so callers await Any and cast.
     */
    private fun facial(f: CompletableFuture<Any>) = object : FacialCallback {
        override fun onVerifyTokenResult(verifyToken: VerifyToken) { f.complete(verifyToken) }
        override fun onVerifyTokenError(throwable: Throwable) { f.completeExceptionally(throwable) }
        override fun onVerifyTokenValidationResult(validation: VerifyTokenValidation) { f.complete(validation) }
        override fun onVerifyTokenValidationError(throwable: Throwable) { f.completeExceptionally(throwable) }
    }

    /**
     * configuration defaults to the main server and is swapped for the plain HTTP one in the
     * unknown-state test.
     */
    private fun retrieveIProov(session: ReadIDSession, configuration: MRTDConnectorConfiguration = config) = await<IProovResult<RetrieveIProovVerifyTokenResponse>> { f ->
        VerifyTokenPoller.startRetrieveIProovToken(object : RetrieveIProovVerifyTokenCallback {
            override fun onRetrieveIProovVerifyTokenResult(result: IProovResult<RetrieveIProovVerifyTokenResponse>) { f.complete(result) }
            override fun onRetrieveIProovVerifyTokenError(throwable: Throwable) { f.completeExceptionally(throwable) }
        }, session, configuration)
    }

    private fun verifyVeriff(sessionId: String, vendorData: String?, configuration: MRTDConnectorConfiguration = config) = await<VerifyVeriffResponse> { f ->
        VerificationConnector.verifyVeriff(object : VerifyVeriffCallback {
            override fun onVerifyVeriffResult(response: VerifyVeriffResponse) { f.complete(response) }
            override fun onVerifyVeriffError(throwable: Throwable) { f.completeExceptionally(throwable) }
        }, sessionId, vendorData, configuration)
    }

    private fun failure(block: () -> Unit): Throwable = try {
        block()
        // AssertionError is an Error, not an Exception, so it escapes the catch below and fails
        // the test when block did not throw.
        throw AssertionError("no failure")
    } catch (e: Exception) {
        e
    }

    @Test
    fun aSessionIsCreatedCommittedVerifiedAndRetrieved() {
        val session = createSession()
        // The session's active authentication challenge is the one the server issued for it.
        assertArrayEquals(server.readIdSession(session.sessionId).aaChallenge(), (session.nfcSession as ActiveAuthenticationChallengeProvider).aaChallenge)
        session.nfcSession.onDocumentStart(DocumentType.ICAO_MRTD)
        session.nfcSession.onDGFinished(1, dg1)
        // The committed JSON carries this lib section, and its clientServerBaseURL is checked to
        // equal the connector's base URL.
        session.lib = Lib().apply { mrtdConfiguration = MRTDConfiguration.createMRTDConfiguration() }
        assertEquals(CommitStatus.COMMITTED, (commit(session) as ClientServerReadIDSession).commitStatus)
        val stored = server.readIdSession(session.sessionId).committed()
        assertEquals(config.baseURL.toString(), stored.getAsJsonObject("lib").getAsJsonObject("mrtdConfiguration")["clientServerBaseURL"].asString)

        // The server answers with "vt-" followed by the session id.
        val token = await<Any> { VerifyTokenPoller.startFacialVerification(facial(it), session, config) } as VerifyToken
        assertEquals("vt-${session.sessionId}", token.verifyToken)
        val validation = await<Any> { VerifyTokenPoller.startVerifyTokenValidation(facial(it), token, config) } as VerifyTokenValidation
        assertTrue(validation.isPassed)
        // The vendor data sent comes back as the submission id.
        val veriff = verifyVeriff(session.sessionId, "sub 1")
        assertEquals(State.COMPLETED, veriff.state)
        assertEquals("sub 1", veriff.submissionId)

        // A fresh NFC session, so the data group and document type checked below can only have
        // come from the retrieve.
        session.nfcSession = NFCSession()
        await<ReadIDSession> { f -> manager.retrieveSession(session, { f.complete(it) }, { f.completeExceptionally(it) }) }
        assertArrayEquals(dg1, session.nfcSession.dataGroups[1])
        assertEquals(DocumentType.ICAO_MRTD, session.nfcSession.documentType)
    }

    @Test
    fun orchestrationStatesEndPolling() {
        val session = createSession()
        commit(session)
        assertEquals(State.COMPLETED, retrieveIProov(session).state)
        // An unknown session is not thrown as an error here. Instead the result carries ERROR with
        // the 404 code, unlike the facial verification in expiredAndUnknownSessionsAreRefused.
        val unknown = retrieveIProov(ReadIDSession())
        assertEquals(State.ERROR, unknown.state)
        assertEquals(404, unknown.error!!.code)
        // An uncommitted session never gets a token: the poller gives up after its ten tries.
        assertTrue(failure { await<Any> { VerifyTokenPoller.startFacialVerification(facial(it), createSession(), config) } } is NoResultException)
    }

    /** A state the client does not know is an invalid response, as a missing state is. */
    @Test
    fun anUnknownOrchestrationStateIsAnInvalidResponse() {
        // Binds an ephemeral port on loopback and answers every path with the same body.
        val other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        other.createContext("/") { exchange ->
            val body = "{\"state\":\"WAITING\"}".toByteArray()
            exchange.responseHeaders.set("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        other.start()
        try {
            // Plain HTTP, so the default SSL socket factory plays no part.
            val waiting = MRTDConnectorConfiguration(URL("http://127.0.0.1:${other.address.port}/"), "journey-1:token-1")
            val session = ReadIDSession()
            val validate = failure {
                await<Any> { f ->
                    VerifyTokenPoller.startValidateIProovToken(object : ValidateIProovVerifyTokenCallback {
                        override fun onValidateIProovVerifyTokenResult(result: IProovResult<ValidateIProovVerifyTokenResponse>) { f.complete(result) }
                        override fun onValidateIProovVerifyTokenError(throwable: Throwable) { f.completeExceptionally(throwable) }
                    }, session, "vt-1", waiting)
                }
            }
            val errors = listOf(failure { verifyVeriff(session.sessionId, null, waiting) }, failure { retrieveIProov(session, waiting) }, validate)
            // toString compares class and message together for all three calls.
            assertEquals(List(3) { "java.lang.IllegalStateException: Invalid response" }, errors.map { it.toString() })
        } finally {
            // Stops at once, without waiting for open exchanges.
            other.stop(0)
        }
    }

    @Test
    fun expiredAndUnknownSessionsAreRefused() {
        val session = createSession()
        server.readIdSession(session.sessionId).expire()
        // After expire, the server refuses the commit with 401 and the session stays uncommitted.
        assertEquals(401, (failure { commit(session) } as HttpException).responseCode)
        assertEquals(CommitStatus.UNCOMMITTED, session.commitStatus)
        val unknown = failure { await<Any> { VerifyTokenPoller.startFacialVerification(facial(it), ReadIDSession(), config) } }
        assertEquals(404, (unknown as HttpException).responseCode)
    }

    /** A DG14 without a chip authentication key, or an expired session, gives the read no parameters, so it skips chip authentication. */
    @Test
    fun noChipKeyOrAnExpiredSessionMeansNoChipAuthentication() {
        val session = createSession()
        // A DG14 that holds only active authentication info and no chip authentication key.
        val aaOnly = DG14File(listOf(ActiveAuthenticationInfo(ActiveAuthenticationInfo.ECDSA_PLAIN_SHA256_OID))).encoded
        assertNull((session.nfcSession as ChipAuthenticationChallengeProvider).getCAChallenge(aaOnly))
        server.readIdSession(session.sessionId).expire()
        val callbacks = MRTDManager.EacCaCallbackAdapter(session.nfcSession)
        // The adapter is given the DG14 first, as a read would, before its challenge is asked for.
        callbacks.handleDG14(aaOnly)
        assertNull(callbacks.getCAChallenge(aaOnly))
    }

    @Test
    fun metadataIsServedEncryptedCachedAndTimed() {
        // The server will answer device location 7 for this maker and "Phone 1", and document info
        // 1, 2, 3 for these four fields.
        server.addDeviceLocation("Acme", "Phone 1", 7)
        server.addDocumentInfo("icao", byteArrayOf(1, 2, 3), "P", "NLD", "740812", "320415")
        val session = createSession()
        // A null location is mapped to "none", since await treats null as no callback.
        val location = { model: String -> await<Any> { f -> session.getDeviceNFCLocation("Acme", model, { f.complete(it ?: "none") }, { f.completeExceptionally(it) }) } }
        assertEquals(7, location("Phone 1"))
        assertEquals("none", location("Phone 2"))
        val info = await<ByteArray> { f -> session.getICAODocumentInfo("P", "NLD", "740812", "320415", { f.complete(it) }, { f.completeExceptionally(it) }) }
        assertArrayEquals(byteArrayOf(1, 2, 3), info)
        session.sendAnalytics(LogMessage())
        commit(session)
        val timing = server.readIdSession(session.sessionId).committed().getAsJsonObject("api").getAsJsonObject("metadata")
        // The committed metadata records the device-info call as not timed out.
        assertEquals(false, timing.getAsJsonObject("getDeviceInfo")["timeout"].asBoolean)
        // After commit, an answer already fetched is still given, while a model not asked before
        // fails with IllegalStateException.
        assertEquals(7, location("Phone 1"))
        assertTrue(failure { location("Phone 3") } is IllegalStateException)
        // Analytics is sent on its own, without a handler to wait on.
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 s, since the test has no callback for analytics.
        while (server.analyticsEvents().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(1, server.analyticsEvents().size)
    }

    @Test
    fun serializerWritesSetSectionsAndLeavesEmptyOnesOut() {
        val session = ReadIDSession().apply {
            nfc = NFC().apply {
                tagFoundTimestamps = listOf(1L, 2L)
                tagLostTimestamps = emptyList()
                tagTechnology = emptyList()
                // The counts object holds only an empty accessControl list.
                nfcCommunicationStatusCodeCounts = NFCCommunicationStatusCodeCounts().apply { accessControl = emptyList() }
            }
            documentMetadata = DocumentMetadata()
            api = API().apply { metadata = Metadata().apply { getDocumentInfo = APICall().apply { timeout = true } } }
        }
        // Serializes without the server, and the lambda answers false for every call made to it.
        val json = ReadIDSessionSerializer.readIDSessionToJson(session, { false }, null).getJSONObject("session")
        val nfc = json.getJSONObject("NFC")
        assertEquals("[1,2]", nfc.getJSONArray("tagFoundTimestamps").toString())
        assertEquals("[]", nfc.getJSONArray("tagTechnology").toString())
        // isNull holds for a missing key as well as a JSON null. So an empty tagLostTimestamps,
        // counts holding only an empty list and an empty DocumentMetadata are not written, while
        // an empty tagTechnology still appears as [].
        assertTrue(nfc.isNull("tagLostTimestamps") && nfc.isNull("nfcCommunicationStatusCodeCounts") && json.isNull("documentMetadata"))
        assertTrue(json.getJSONObject("api").getJSONObject("metadata").getJSONObject("getDocumentInfo").getBoolean("timeout"))
        // The id made by ReadIDSession() is written as given.
        assertEquals(session.sessionId, json.getString("sessionId"))
    }
}
