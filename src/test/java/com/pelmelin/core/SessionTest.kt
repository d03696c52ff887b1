/*
 * Exercises the repositories reached through ServiceLocator. When the flow has a base URL and an
 * access key, the session repository opens a ClientServerReadIDSession on StandInServer, stores it
 * in ReadIDData, hands back the same instance on later calls and commits it once. Without a server
 * it keeps a session on the device. A third test checks the chip locations that the NFC info
 * repository gives per document type. Each test hands its flow over through ReadIDUI.createIntent
 * before initialising ServiceLocator, and runs suspend calls through await so the main looper
 * keeps turning while they wait.
 */
package com.pelmelin.core

import android.os.Looper
import com.pelmelin.core.NavigationTest.TestFlow
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.results.NFCChipSupport
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import nl.galtatia.iddoc.connector.api.Committable.CommitStatus
import nl.galtatia.iddoc.connector.model.ClientServerReadIDSession
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfclocation.NFCLocationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The run's session: opened on the flow's server (or kept on the device), reused while valid, committed once; the chip locations shown for it. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    /**
     * Port 0 lets the server take any free port; the empty map gives it no document data.
     */
    private val server = StandInServer(0, emptyMap())

    @After
    fun tearDown() {
        // Stopping the server and clearing ReadIDUI keeps one test's session from reaching the
        // next.
        server.stop()
        ReadIDUI.clearAllData()
    }

    /** Runs block, idling the main looper until it ends. */
    private fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        // Unconfined runs block on this thread up to its first suspension; anything it then posts
        // to the main looper runs only because the loop below idles it.
        GlobalScope.launch(Dispatchers.Unconfined) { result = runCatching { block() } }
        // If block has not ended within 20 seconds, result stays null and the non-null assertion
        // below throws.
        val end = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // getOrThrow rethrows any exception from block, so a failure inside a repository fails the
        // test.
        return result!!.getOrThrow()
    }

    private fun start(flow: TestFlow) = flow.also {
        // Called only to hand the flow to ReadIDUI; the returned intent is dropped.
        ReadIDUI.createIntent(RuntimeEnvironment.getApplication(), it)
        ServiceLocator.init(RuntimeEnvironment.getApplication(), true)
    }

    @Test
    fun serverSessionIsOpenedReusedAndCommittedOnce() {
        // Every HttpsURLConnection must accept the server's certificate, so the default socket
        // factory is replaced for the whole process.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().socketFactory)
        val flow = start(TestFlow().apply {
            // The OData servlet path is appended to the server's root URL.
            baseURL = server.baseUrl() + "idscanenterprisesvc/odata/v1/ODataServlet/"
            accessKey = "journey-1:token-1"
        })
        val repository = ServiceLocator.sessionRepository
        val session = await { repository.retrieveSession(false) } as ClientServerReadIDSession
        // Opening the session also stores it in ReadIDData.
        assertSame(session, ReadIDData.getReadIDSession())
        // While the session is valid, a second retrieve returns the same instance instead of
        // opening another.
        assertSame(session, await { repository.retrieveSession(false) })

        // commitSession returns the session it committed.
        assertSame(session, await { repository.commitSession(session, flow) })
        assertEquals(CommitStatus.COMMITTED, session.commitStatus)
        // A committed session is handed back as it is.
        assertSame(session, await { repository.commitSession(session, flow) })
    }

    @Test
    fun flowWithoutServerKeepsTheSessionOnTheDevice() {
        start(TestFlow())
        val session = await { ServiceLocator.sessionRepository.retrieveSession(false) }!!
        assertFalse(session is ClientServerReadIDSession)
        // Even with true passed, the session kept on the device is returned unchanged.
        assertSame(session, await { ServiceLocator.sessionRepository.retrieveSession(true) })
        // The repository and ReadIDData hold the very same instance.
        assertTrue(ServiceLocator.readIDDataRepository.readIDSession === session)
    }

    @Test
    fun chipLocationsFollowTheKindOfDocument() {
        start(TestFlow())
        val repository = ServiceLocator.nfcInfoRepository
        val session = ReadIDSession()
        // A plain ReadIDSession with no server data yields NFCLocationManager's default device
        // location.
        assertEquals(NFCLocationManager.DEFAULT_DEVICE_CHIP_LOCATION, await { repository.getDeviceNFCLocation(session) })
        fun location(type: InternalDocumentType, info: DocumentInfo?): DocumentNFCLocation {
            // The document type is read from ReadIDData, so it is set before each lookup.
            ReadIDData.setInternalDocumentType(type)
            return await { repository.getDocumentNFCLocation(session, info) }
        }
        // Without document info the library's default (a passport front) is kept for passports only.
        assertEquals(DocumentNFCLocation.PASSPORT_FRONT_BOTTOM_LEFT, location(InternalDocumentType.PASSPORT, null))
        // With no document info, a driving licence gets the MRZ-line location instead of the
        // passport default.
        assertEquals(DocumentNFCLocation.MRZ_LINE_BOTTOM_EU, location(InternalDocumentType.EU_DRIVING_LICENCE, null))
        val idCard = DocumentInfo("ID", "ZZZ", "900101", "300101")
        assertEquals(DocumentNFCLocation.ID_CARD_BACK_TOP_RIGHT, location(InternalDocumentType.IDENTITY_CARD_TD1, idCard))
        assertEquals(DocumentNFCLocation.ID_CARD_BACK_BOTTOM_CENTRAL, location(InternalDocumentType.IDENTITY_CARD_TD2, idCard))
        // For the identity card, chip support stays UNKNOWN when the server has no data on it.
        assertEquals(NFCChipSupport.UNKNOWN, await { repository.getChipSupport(session, idCard) })
    }
}
