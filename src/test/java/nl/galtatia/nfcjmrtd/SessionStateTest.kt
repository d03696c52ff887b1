/*
 * Runs MRTDReader against a ChipCardService serving a ChipDocument and checks what
 * SessionStateStore keeps about access control in a ReadIDSession. The read helper copies each
 * access control result from the reader's callback into the session, so a test can read the BAC
 * verdict from nfcSession.accessControlStatus and ask hasFailedAccessControl. A read with a wrong
 * BAC key leaves access control unfailed and can be followed by a successful read on the same
 * session. A recorded UNEXPECTED_EXCEPTION_FAILURE, or a chip without the application the reader
 * selects, marks access control as failed.
 */
package nl.galtatia.nfcjmrtd

import chip.ChipCardService
import chip.ChipDocument
import java.security.spec.KeySpec
import nl.galtatia.mrtd.ExtendedReaderStatus
import nl.galtatia.mrtd.MRTDCallbackAdapter
import nl.galtatia.mrtd.MRTDReader
import nl.galtatia.mrtd.ReaderConfig
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.VerifierConfigBuilder
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.utils.SessionStateStore
import org.jmrtd.BACKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Retries: access control results read from the chip stand-in kept in the session as the reading task keeps them. */
class SessionStateTest {
    /**
     * The chip's BAC key is made from document number XA0001234, birth date 850101 and expiry
     * 300101, and a key must match all three to open it.
     */
    private val passport = ChipDocument.passport("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", byteArrayOf(1))

    /** Reads with the key and records the access control result in the session, as the reading task does. */
    private fun read(session: ReadIDSession, key: BACKey, document: ChipDocument = passport) {
        MRTDReader(null, null).read(ChipCardService(document), key, ReaderConfig(), VerifierConfigBuilder().build(), null,
            object : MRTDCallbackAdapter() {
                override fun onAccessControlFinished(type: nl.galtatia.mrtd.readermodel.AccessControlType, keySpec: KeySpec,
                                                     status: nl.galtatia.mrtd.readermodel.AccessControlStatus, readerStatus: ExtendedReaderStatus) {
                    // Maps the reader-side types to the model types and writes the result twice:
                    // once through SessionStateStore and once into nfcSession.accessControlStatus,
                    // which the assertions on the verdict read.
                    val model = status.toModelAccessControlStatus()
                    SessionStateStore.setAccessControlResult(session, type.toModelAccessControlType(), model, readerStatus.readerStatus)
                    session.nfcSession.accessControlStatus = model
                }
            }, null, null)
    }

    /**
     * Only the BAC verdict and its reason come from the arguments; the first verdict is
     * NOT_PRESENT and every other field is null.
     */
    private fun status(bac: AccessControlStatus.Verdict, reason: AccessControlStatus.ReasonCode) =
        AccessControlStatus(AccessControlStatus.Verdict.NOT_PRESENT, null, null, null, null, bac, reason, null, null, null, null, null, null)

    @Test
    fun aWrongKeyIsRetriedWithoutCountingAsFailedAccessControl() {
        val session = ReadIDSession()
        // Differs from the chip's key only in expiry (310101 instead of 300101), so the chip's
        // MUTUAL AUTHENTICATE rejects the terminal's cryptogram and BAC fails.
        SessionStateStore.setAccessKey(BACKey("XA0001234", "850101", "310101"), session)
        read(session, SessionStateStore.getAccessKey(session) as BACKey)

        assertEquals(AccessControlStatus.Verdict.PRESENT_FAILED, session.nfcSession.accessControlStatus.bac)
        // A wrong key gives a failed BAC verdict, yet it does not count as failed access control.
        assertFalse(SessionStateStore.hasFailedAccessControl(session))
        // Kotlin evaluates listOf's arguments left to right, so this asserts that the first
        // getRetries call gives 1 and the second gives 2.
        assertEquals(listOf(1, 2), listOf(SessionStateStore.getRetries(session), SessionStateStore.getRetries(session)))

        // The same session, now with the right key: the earlier failed attempt does not stop BAC
        // from succeeding.
        read(session, BACKey("XA0001234", "850101", "300101"))
        assertEquals(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, session.nfcSession.accessControlStatus.bac)
    }

    @Test
    fun failedProtocolsAndAnUnselectableAppletSwitchAccessControl() {
        val failed = ReadIDSession()
        SessionStateStore.setAccessControlResult(failed, AccessControlType.BAC,
            status(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE), ReaderStatus.READING)
        // Unlike the wrong-key case, a BAC failure with UNEXPECTED_EXCEPTION_FAILURE does count as
        // failed access control.
        assertTrue(SessionStateStore.hasFailedAccessControl(failed))

        // a driving licence has no passport applet to select
        val noApplet = ReadIDSession()
        val sai = "D1NLD15094962111659VW87NL6N84"
        // The licence's chip accepts selection only of its own application and answers 6A82 to any
        // other, so the passport files cannot be reached and the session ends with failed access
        // control.
        read(noApplet, BACKey("XA0001234", "850101", "300101"), ChipDocument.drivingLicence(sai, "5094962111", "15031985", "DE BRUIJN", "ANNA", byteArrayOf(1)))
        assertTrue(SessionStateStore.hasFailedAccessControl(noApplet))
    }
}
