/*
 * Runs a full passport read through MRTDReader, feeds its results to a RemoteLogger and checks the
 * JSON that reaches the local test server; a separate test checks that a log message survives Java
 * serialization. The Recorder callback keeps the files and statuses of the finished read, and
 * same() converts each reader-model enum to the logging-model enum of the same name. until() polls
 * while idling the Robolectric main looper, so callbacks posted there can run. The read must
 * finish and the connector session must open before the logger is made, because the logger is
 * created with that session and the test expects its identifier in both the log message and the
 * analytics event.
 */
package nl.galtatia.logging

import chip.ChipCardService
import chip.ChipDocument
import android.os.Looper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.Base64
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import nl.galtatia.iddoc.connector.MRTDConnectorConfiguration
import nl.galtatia.iddoc.connector.model.MRTDSessionManager
import nl.galtatia.logging.android.LoggerConfiguration
import nl.galtatia.logging.android.RemoteLogger
import nl.galtatia.logging.android.SerializableLogMessage
import nl.galtatia.logging.data.App
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.logging.data.ChipType
import nl.galtatia.mrtd.ExtendedReaderStatus
import nl.galtatia.mrtd.InterpretedBytes
import nl.galtatia.mrtd.MRTDCallbackAdapter
import nl.galtatia.mrtd.MRTDReader
import nl.galtatia.mrtd.ReaderConfig
import nl.galtatia.mrtd.VerifierConfigBuilder
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.mrtd.readermodel.DocumentType
import org.jmrtd.BACKey
import org.jmrtd.lds.LDSFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG1File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * A read of the chip stand-in is logged through RemoteLogger and sent to the stand-in's
 * logging acceptor and, through the connector session, as an analytics event.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteLoggerTest {
    /**
     * Created with port 0, so every address is taken from baseUrl() instead of being fixed.
     */
    private val server = StandInServer(0, emptyMap())

    @After
    fun stop() {
        // Logging is switched off after each test so that a later test does not send to a server
        // that has been stopped.
        LoggerConfiguration.isEnabled = false
        server.stop()
    }

    /**
     * Keeps what the reader hands over when the document finishes; the lateinit fields throw if
     * read before that callback has run.
     */
    private class Recorder : MRTDCallbackAdapter() {
        lateinit var files: Map<Int, InterpretedBytes<Any>>
        lateinit var access: nl.galtatia.mrtd.readermodel.AccessControlStatus
        lateinit var verification: nl.galtatia.mrtd.readermodel.VerificationStatus
        lateinit var status: ExtendedReaderStatus

        override fun onDocumentFinished(type: DocumentType, files: Map<Int, InterpretedBytes<Any>>,
                                        access: nl.galtatia.mrtd.readermodel.AccessControlStatus,
                                        verification: nl.galtatia.mrtd.readermodel.VerificationStatus,
                                        status: ExtendedReaderStatus, session: Serializable?) {
            this.files = files
            this.access = access
            this.verification = verification
            this.status = status
        }
    }

    /**
     * Maps an enum constant to the constant with the same name in another enum type. Null stays
     * null, and a name missing from E makes enumValueOf throw IllegalArgumentException.
     */
    private inline fun <reified E : Enum<E>> same(e: Enum<*>?): E? = e?.let { enumValueOf<E>(it.name) }

    /** Waits (idling the main looper) until [done], at most 10 s. */
    private fun until(done: () -> Boolean) {
        // On timeout the loop simply ends, so a test fails later at its assertions, not here.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Runs the work queued on the main looper; otherwise callbacks posted there would stay
            // queued under Robolectric.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The message kept with a session survives Java serialization, as in a bundle. */
    @Test
    fun aKeptMessageIsSerializedWithItsContent() {
        val message = LogMessage().apply { app = App().apply { packageName = "com.example.app" } }
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(SerializableLogMessage(message)) } }.toByteArray()
        val copy = ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() } as SerializableLogMessage
        // Matching identifiers show that the copy keeps the generated identifier instead of
        // getting a new one.
        assertEquals(message.identifier, copy.logMessage.identifier)
        assertEquals("com.example.app", copy.logMessage.app.packageName)
    }

    @Test
    fun readSessionIsLoggedAndSent() {
        // The default socket factory is JVM-wide, so HTTPS connections that use it accept the test
        // server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().socketFactory)
        LoggerConfiguration.setUrl(server.baseUrl() + "log")
        LoggerConfiguration.isEnabled = true
        // withChipKeys gives the chip DG14 and DG15, and the DG15 logged below depends on that.
        val passport = ChipDocument.passport("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", byteArrayOf(1, 2, 3))
            .withChipKeys()
        val read = Recorder()
        // The read runs to completion within this call, after which the Recorder holds its
        // results.
        MRTDReader(null, null).read(ChipCardService(passport), BACKey("XA0001234", "850101", "300101"), ReaderConfig(),
            VerifierConfigBuilder().build(), null, read, null, null)
        // A connector session: the message also goes out as its analytics event
        val opened = CompletableFuture<ReadIDSession>()
        // createSession reports through callbacks, which complete the future; until() then waits
        // for it.
        MRTDSessionManager(MRTDConnectorConfiguration(URL(server.baseUrl()), "journey-1:token-1"))
            .createSession({ opened.complete(it) }, { opened.completeExceptionally(it) })
        until { opened.isDone }
        val session = opened.get()

        val logger = RemoteLogger.create(RuntimeEnvironment.getApplication(), session)
        // initChip is the logger's own chip record: it is filled first and then logged like any
        // other part.
        logger.initChip.apply { setChipTypes(arrayOf(ChipType.ISO_DEP, ChipType.NFC_A)); logger.log(this) }
        val a = read.access
        // The reader's statuses use reader-model enums, so each verdict and reason is rebuilt by
        // name in the logging model; the credential list needs !! because same() returns a
        // nullable value.
        logger.log(AccessControlStatus(same(a.pace), same(a.paceReason), null, null, null, same(a.bac), same(a.bacReason),
            null, null, null, null, null, a.credentialTypesUsed?.map { same<AccessControlStatus.AccessCredentialType>(it)!! }))
        // The altered MRZ differs in the seventh character of the document number. That is index 6
        // of the second 44-character line, so position 44 + 6 = 50 of the bit string checked
        // below.
        val dg1 = read.files[1]!!.interpretedObject as DG1File
        // The OCR read one character of the MRZ wrong
        logger.log(dg1, dg1.mrzInfo.toString().replaceFirst("XA0001234", "XA0001Z34"))
        // DG2 and DG15 are logged with their raw bytes, spread as varargs.
        logger.log(read.files[2]!!.interpretedObject as LDSFile, *read.files[2]!!.rawBytes)
        // DG11 is logged together with DG1, so the name of the holder can be compared with DG1's
        // primary identifier.
        logger.log(read.files[11]!!.interpretedObject as DG11File, dg1)
        logger.log(read.files[15]!!.interpretedObject as LDSFile, *read.files[15]!!.rawBytes)
        val v = read.verification
        // The certificate chain is passed with the document signer first and the CSCA second; the
        // subject check below reads entry 0.
        logger.log(VerificationStatus(same(v.ht), same(v.htReason), null, same(v.ds), same(v.dsReason), same(v.cs),
            same(v.csReason), listOf(passport.documentSignerCertificate, passport.cscaCertificate), same(v.aa),
            same(v.aaReason), null, same(v.eacca), same(v.eaccaReason), null, null, null, null, null))
        // A single NFC phase entry covers the whole document and carries the read's APDU count and
        // reader status.
        logger.log(NFCReaderPhase.DOCUMENT, read.status.apduEventCount, 0, 0, 0, 0, 0, read.status.readerStatus.toString())
        logger.send()
        // A second logger with no context and no session sends a message holding only what the
        // logger fills in itself.
        RemoteLogger.create(null, null).send()

        // Waits for both log messages and the analytics event, since they may arrive in any order.
        until { server.logMessages().size == 2 && server.analyticsEvents().isNotEmpty() }
        // Sorting on has("document") puts the bare message (false) first and the full one (true)
        // second.
        val sent = server.logMessages().sortedBy { it.has("document") }
        val event = server.analyticsEvents()[0].asJsonObject
        assertEquals(session.sessionId, event["payload"].asJsonObject["identifier"].asString)
        val message = sent[1]
        assertEquals(session.sessionId, message["identifier"].asString)
        assertEquals("[\"ISO_DEP\",\"NFC_A\"]", message["chip"].asJsonObject["chipTypes"].toString())
        assertEquals("PRESENT_SUCCEEDED", message["accessControlStatus"].asJsonObject["BACVerdict"].asString)
        val document = message["document"].asJsonObject
        val dg1Record = document["icaoDg1"].asJsonObject
        assertEquals(9, dg1Record["primaryIdentifierCount"].asInt)
        // There are 88 positions for two 44-character lines, and all match except the altered
        // character at position 50.
        assertEquals("1".repeat(50) + "0" + "1".repeat(37), dg1Record["mrzBitString"].asString)
        assertEquals("Z", dg1Record["ocrSubstitutions"].asJsonObject["recognized"].asString)
        assertEquals(240, document["icaoDg2"].asJsonObject["faceInfos"].asJsonArray[0].asJsonObject["faceImageInfos"]
            .asJsonArray[0].asJsonObject["width"].asInt)
        assertTrue(document["icaoDg11"].asJsonObject["primaryIdentifierIsPrefixOfNameOfHolder"].asBoolean)
        // DG15 is kept whole, as the Base64 form of its raw bytes.
        assertEquals(Base64.getEncoder().encodeToString(read.files[15]!!.rawBytes),
            document["icaoDg15"].asJsonObject["rawData"].asString)
        val verification = message["verificationStatus"].asJsonObject
        assertEquals(v.ht.name, verification["HTVerdict"].asString)
        assertTrue(verification["certificateChain"].asJsonArray[0].asJsonObject["subjectDN"].asString.contains("Document Signer"))
        assertEquals("android", message["deviceInfo"].asJsonObject["platform"].asString)
        assertEquals("DOCUMENT", message["nfc"].asJsonObject["phases"].asJsonArray[0].asJsonObject["phase"].asString)
        // Nothing to project: only what the logger fills itself
        assertNull(sent[0]["document"])
        // UUID.fromString throws on a malformed value, so this checks that the bare message got a
        // well-formed UUID of its own.
        assertTrue(UUID.fromString(sent[0]["identifier"].asString) != null)
    }
}
