package nl.galtatia.nfcjmrtd

import android.nfc.Tag
import java.security.spec.KeySpec
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus

/**
 * Follows a read started with MRTDManager.readDocument: the tag found, access control, the data
 * groups with their progress, verification and the end of the document.
 */
interface MRTDProgressCallback {

    fun onTagFound(readIDSession: ReadIDSession?, tag: Tag)

    fun onDocumentStart(readIDSession: ReadIDSession?, documentType: DocumentType)

    fun onAccessControlStart(readIDSession: ReadIDSession?, keySpec: KeySpec)

    fun onAccessControlFinished(readIDSession: ReadIDSession?, accessKey: KeySpec, accessControlStatus: AccessControlStatus, readerStatus: ReaderStatus)

    fun onLDSStart(readIDSession: ReadIDSession?, dgLengths: Map<Int, Int>, dgSupported: Int, dgData: ByteArray?, ldsData: Any?,
                   signature: ByteArray?, sodData: Any?, accessControlStatus: AccessControlStatus, verificationStatus: VerificationStatus)

    fun onDGStart(readIDSession: ReadIDSession?, dataGroup: Int)

    /** Progress of a data group: its percentage and the overall one, then bytes done and total. */
    fun onDGProgress(readIDSession: ReadIDSession?, dataGroup: Int, percentage: Int, overallPercentage: Int, bytesDone: Int, bytesTotal: Int)

    fun onDGFinished(readIDSession: ReadIDSession?, dataGroup: Int, dataGroupData: ByteArray?, readerStatus: ReaderStatus)

    fun onLDSFinished(readIDSession: ReadIDSession?, ldsData: ByteArray?, dataGroupsData: Map<Int, ByteArray>?, readerStatus: ReaderStatus)

    fun onVerificationStart(readIDSession: ReadIDSession?)

    fun onVerificationFinished(readIDSession: ReadIDSession?, readerStatus: ReaderStatus)

    fun onDocumentFinished(readIDSession: ReadIDSession?, documentData: ByteArray?, dataGroupsData: Map<Int, ByteArray>?, readerStatus: ReaderStatus)
}
