/*
 * Runs the Android reading path under Robolectric. ChipIsoDep replaces IsoDep, so each APDU the
 * reader sends goes to a ChipCardService. request() builds an MRTDReadRequest, which may arrive
 * later, and pumps the main looper until it does. read() then sets the shared card, starts
 * ConcurrentReadingTask with arguments derived from the session, and waits for the completion
 * callback. The tests check what ends up in the ReadIDSession: content, data groups, access
 * control and verification results, including a read against StandInServer.
 */
package nl.galtatia.nfcjmrtd

import android.app.Activity
import android.graphics.Bitmap
import android.nfc.tech.IsoDep
import android.os.Looper
import android.widget.TextView
import chip.ChipCardService
import chip.ChipDocument
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.lang.reflect.Proxy
import java.net.URL
import java.security.KeyStore
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import net.sf.scuba.smartcards.CommandAPDU
import nl.galtatia.cert.CertUtil
import nl.galtatia.euedl.service.BAPKey
import nl.galtatia.iddoc.connector.MRTDConnectorConfiguration
import nl.galtatia.iddoc.connector.data.ActiveAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.data.ChipAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.model.MRTDSessionManager
import nl.galtatia.mrtd.VerificationStatusBuilder
import nl.galtatia.mrtd.VerifierFactory
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus.Verdict
import nl.galtatia.nfcjmrtd.imagedecoders.DefaultImageDecoder
import nl.galtatia.nfcjmrtd.utils.ElapsedClock
import org.jmrtd.AccessKeySpec
import org.jmrtd.BACKey
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowIsoDep
import org.robolectric.shadows.ShadowLog
import standin.StandInServer

/** An IsoDep whose APDUs go to the chip stand-in. */
@Implements(IsoDep::class)
class ChipIsoDep : ShadowIsoDep() {
    /**
     * Each command goes to the companion's card, which read() sets before starting the task; if no
     * card is set, the !! throws.
     */
    @Implementation
    public override fun transceive(data: ByteArray): ByteArray = card!!.transmit(CommandAPDU(data)).bytes

    companion object {
        /**
         * A single static slot shared by all ChipIsoDep instances, so the latest read() call
         * decides which document answers.
         */
        var card: ChipCardService? = null
    }
}

/**
 * On Android: the licence check in front of MRTDManager, and the reading task behind it, fed
 * as MRTDManager feeds it for a tag (the session's challenges, the chip authentication callbacks).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChipIsoDep::class])
class ReadingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val key = BACKey("XA0001234", "850101", "300101")
    /**
     * Every method of this progress callback returns null. That suits void methods, but a method
     * returning a primitive would throw on unboxing.
     */
    private val ignored = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MRTDProgressCallback::class.java)) { _, _, _ -> null } as MRTDProgressCallback

    /**
     * MRZ data matching the BAC key and passport(): document code P<, NLD, and the same birth and
     * expiry dates.
     */
    private fun icao() = MRTDReadRequestBuilder(app).withICAOMRZData("P<", "NLD", "850101", "300101")

    /**
     * The looper is idled every 10 ms for up to 20 seconds while waiting for the callback; if no
     * request arrives, built!! throws.
     */
    private fun request(session: ReadIDSession, builder: MRTDReadRequestBuilder = icao(), key: AccessKeySpec = this.key): MRTDReadRequest {
        var built: MRTDReadRequest? = null
        builder.build(session, key, object : MRTDReadRequestBuilder.ResultCallback {
            override fun onResult(request: MRTDReadRequest) { built = request }
        })
        val end = System.currentTimeMillis() + 20_000
        while (built == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return built!!
    }

    private fun read(session: ReadIDSession, document: ChipDocument, request: MRTDReadRequest = request(session)) {
        // The card is opened before the task sends its first APDU through ChipIsoDep.
        ChipIsoDep.card = ChipCardService(document).apply { open() }
        val nfc = session.nfcSession
        val done = CountDownLatch(1)
        // EAC-CA callbacks are passed only when the NFC session provides chip authentication
        // challenges. An AA challenge is passed only when it provides active authentication ones;
        // otherwise both are null.
        ConcurrentReadingTask(session, request, ElapsedClock.now(), ReadSessionLogger(app, session),
            (nfc as? ChipAuthenticationChallengeProvider)?.let { MRTDManager.EacCaCallbackAdapter(nfc) }, ignored,
            (nfc as? ActiveAuthenticationChallengeProvider)?.aaChallenge, ShadowIsoDep.newInstance(), 2000, 2000) { done.countDown() }.start()
        // The await result is ignored. After 30 seconds the assertions simply see whatever the
        // session holds.
        done.await(30, TimeUnit.SECONDS)
    }

    /**
     * A 128×96 WSQ image of one grey level: zero filters, quantisation bins and coefficients (one
     * empty block), the level as the frame's shift.
     */
    private fun wsq(grey: Int) = ByteArrayOutputStream().also {
        DataOutputStream(it).run {
            writeShort(0xFFA0)
            writeShort(0xFFA4); writeShort(58); write(7); write(9); write(ByteArray(54))
            writeShort(0xFFA5); writeShort(389); write(ByteArray(387))
            writeShort(0xFFA6); writeShort(20); write(0); write(1); write(ByteArray(15)); write(1)
            writeShort(0xFFA2); writeShort(17); write(0); write(255); writeShort(96); writeShort(128); write(0); writeShort(grey); write(0); writeShort(1); write(2); writeShort(0)
            writeShort(0xFFA3); writeShort(3); write(0)
            writeShort(0xFFA1)
        }
    }.toByteArray()

    /**
     * The face bytes are not an image; tests using this passport check text, data groups and
     * verification only.
     */
    private fun passport() = ChipDocument.passport("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", byteArrayOf(1, 2))

    @Test
    fun readDocumentShowsTheLicenceExpiredDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Given a started activity and a built request, readDocument is expected to stop at the
        // licence check.
        MRTDManager.readDocument(activity, request(ReadIDSession()), ignored)
        // Idling the main looper lets the dialog be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(android.R.id.message)!!.text.contains("license has expired"))
    }

    @Test
    fun theReadingTaskReadsPassportsAndDrivingLicencesIntoTheSession() {
        val session = ReadIDSession()
        // the interpreter set-up held back as it logs the document type: the read still waits for it
        ShadowLog.stream = object : PrintStream(OutputStream.nullOutputStream()) {
            override fun println(x: String?) = if (x!!.contains("DocumentType =")) Thread.sleep(200) else Unit
        }
        read(session, passport())
        // Restores normal logging, so the delay affects only the passport read.
        ShadowLog.stream = null
        val content = session.documentContent as ICAODocumentContent
        assertEquals(listOf("DE BRUIJN", "ANNA", "01.01.1985", "NLD"), listOf(content.primaryIdentifier, content.secondaryIdentifier, content.interpretedDateOfBirth, content.nationality))
        // DG1 and DG2 come first in the session's data group map.
        assertEquals(listOf(1, 2), session.nfcSession.dataGroups.keys.take(2))

        // The licence's image, a WSQ one, is also its holder's signature
        val sai = "D1NLD15094962111659VW87NL6N84"
        val licence = ReadIDSession()
        // EDL MRZ data and a BAP key made from the licence's SAI string.
        read(licence, ChipDocument.drivingLicence(sai, "5094962111", "15031985", "DE BRUIJN", "ANNA", wsq(200)),
            request(licence, MRTDReadRequestBuilder(app).withEDLMRZData("D1", "NLD", "1"), BAPKey(sai)))
        val edl = licence.documentContent as EDLDocumentContent
        assertEquals(listOf("DE BRUIJN", "15.03.1985", sai, "B", 1, 1), listOf(edl.primaryIdentifier, edl.interpretedDateOfBirth, edl.saiString,
            edl.categories.single().drivingCategory, edl.faceImages.size, edl.signatureImages.size))
        // A decoder must be registered before getImage can produce a Bitmap.
        Image.addDecoder(DefaultImageDecoder())
        var signature: Bitmap? = null
        edl.signatureImages.single().getImage(Bitmap::class.java).andThen({ signature = it }, { throw AssertionError(it) })
        // wsq(200) gives 128 by 96 pixels, all grey 200. That is 0xC8 in each colour channel, with
        // full alpha.
        assertEquals(listOf(128, 96, 0xFFC8C8C8.toInt()), listOf(signature!!.width, signature!!.height, signature!!.getPixel(100, 90)))
    }

    /** BAC refused, the read falls back to PACE; the session then has the next request try PACE first. */
    @Test
    fun aChipThatRefusesBACHasPACETriedFirstOnTheNextAttempt() {
        val session = ReadIDSession()
        // Built before the read, while the session has no record of a BAC refusal.
        val first = request(session)
        // The chip offers PACE with password 123456 but rejects BAC.
        read(session, passport().withPACE("123456").withoutBAC(), first)
        assertEquals(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, session.nfcSession.accessControlStatus.pace)
        // The first request had PACE off, and a request built afterwards from the same session has
        // it on.
        assertEquals(listOf(false, true), listOf(first.isPACEEnabled, request(session).isPACEEnabled))
    }

    /**
     * A server session's read: the document signer chains to the CSCA given, active authentication
     * signs the server's challenge, and chip authentication runs blinded with the server's
     * parameters, so only the server's key can check the chip's answer.
     */
    @Test
    fun aServerSessionReadIsVerifiedWithTheServersChallenges() {
        val server = StandInServer(0, emptyMap())
        // Sets the process-wide default for HttpsURLConnection, so later HTTPS calls use the
        // server's client SSL context; the setting outlives this test.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().socketFactory)
        val created = CompletableFuture<ReadIDSession>()
        // createSession reports through callbacks. The future turns them into a blocking get that
        // waits up to 20 seconds and rethrows a failure.
        MRTDSessionManager(MRTDConnectorConfiguration(URL(server.baseUrl()), "journey-1:token-1"))
            .createSession({ created.complete(it) }, { created.completeExceptionally(it) })
        val session = created.get(20, TimeUnit.SECONDS)
        val passport = passport().withChipKeys()
        // A trust store holding this passport's CSCA, handed to the request so the document signer
        // can be chained up to it.
        val trusted = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("csca", passport.cscaCertificate) }
        read(session, passport, request(session, icao().withCSCAFromTrustedCertStores(listOf(CertUtil.getAsTrustedCertStore("csca", trusted)))))
        // The server is stopped after the read, yet its record of the session is still read below.
        server.stop()

        val status = session.nfcSession.verificationStatus
        // Chip authentication stays not checked on the phone, because judging the chip's answer
        // needs the server's private key.
        assertEquals(listOf(Verdict.PRESENT_SUCCEEDED, Verdict.PRESENT_SUCCEEDED, Verdict.PRESENT_SUCCEEDED, Verdict.PRESENT_SUCCEEDED, Verdict.PRESENT_NOT_CHECKED),
            listOf(status.ht, status.ds, status.cs, status.aa, status.eacca))
        val serverSession = server.readIdSession(session.sessionId)
        // Active authentication signed the challenge that the server issued for this session.
        assertArrayEquals(serverSession.aaChallenge(), status.aaResult.challenge)
        val ca = status.eaccaResult
        // A verifier with no trusted stores checks a CAResult that combines the phone's result
        // with the server's CA private key and the session's DG14. A true result shows the answer
        // verifies once that key is present.
        assertTrue(VerifierFactory().getVerifierFromTrustedCertStores(emptyList(), null).verifyEACCA(nl.galtatia.mrtd.readermodel.DocumentType.ICAO_MRTD,
            nl.galtatia.mrtd.readermodel.CAResult(ca.keyId, ca.pcdPublicKey, serverSession.caPrivateKey(), ca.oid, ca.encryptedResponse),
            session.nfcSession.dataGroups[14], VerificationStatusBuilder()))
    }
}
