/*
 * Turns the document-reading SDK's progress callbacks into a cold Flow of NfcResult values, with
 * one read at a time per use case. Each collection of readAsFlow first waits briefly while
 * isReading is set, then marks reading as started and starts the injected readDocument function
 * with an anonymous callback. That callback emits tag, progress, verification and finish results
 * through a shared send helper. The instance flag isReading is shared by every flow built from the
 * same use case and is cleared only in awaitClose, so a second collection waits on the first one's
 * teardown.
 */
package com.pelmelin.nfc.usecases

import android.app.Activity
import android.nfc.Tag
import com.pelmelin.core.R
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.nfc.model.NfcResult
import java.security.spec.KeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.withContext
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.mrtd.util.Cancellable
import nl.galtatia.nfcjmrtd.MRTDProgressCallback
import nl.galtatia.nfcjmrtd.MRTDReadRequest

// Forwards callbacks from the SDK as a flow with an unlimited buffer
// If the collector of the flow terminates, reading will be cancelled
class ReadNfcDocumentUseCase(
    private var isReading: Boolean = false,
    private val readDocument: (activity: Activity, readRequest: MRTDReadRequest, progressCallback: MRTDProgressCallback) -> Cancellable = DefaultDocumentReader
) {

    /**
     * Nothing runs until the flow is collected, and each collection starts its own SDK read.
     */
    fun readAsFlow(
        activity: Activity,
        readRequest: MRTDReadRequest,
    ): Flow<NfcResult> = callbackFlow<NfcResult> {
        // Holds the SDK handle once readDocument returns; it is set back to null after cancelling,
        // so awaitClose does not cancel it a second time.
        var cancellable: Cancellable? = null

        fun trySendOrCancel(value: NfcResult) {
            // Because buffer(Channel.UNLIMITED) is fused into the callbackFlow channel, a send
            // here does not fail for lack of room, only once the channel is closed, such as after
            // the collector stopped; in that case the read is cancelled and the flow is closed.
            if (trySend(value).isFailure) {
                cancellable?.cancel()
                cancellable = null
                close()
            }
        }

        // An extension lambda, so each callback can write NfcResult.X.sendResult().
        val sendResult: NfcResult.() -> Unit = { trySendOrCancel(this) }

        if (isReading) {
            withContext(Dispatchers.IO) {
                val startTime = System.currentTimeMillis()

                // NFC reading must not occur more than once at a time, so wait
                // (at most 2 seconds) for a previous read to stop
                val timeElapsed: () -> Boolean = { System.currentTimeMillis() > startTime + (1000 * 2) }

                // Polls every 50 ms; for example, if the earlier read clears the flag after 300 ms
                // the loop ends then, otherwise it gives up after 2000 ms and the new read starts
                // anyway.
                while (isReading && !timeElapsed()) {
                    delay(50)
                }
            }
        }

        // Indicate reading has begun
        isReading = true

        // The returned Cancellable is stored so that a failed send or the end of collection can
        // stop the SDK read.
        cancellable = readDocument(
            activity,
            readRequest,
            object : MRTDProgressCallback {
                override fun onAccessControlFinished(
                    readIDSession: ReadIDSession?,
                    accessKey: KeySpec,
                    accessControlStatus: AccessControlStatus,
                    readerStatus: ReaderStatus
                ) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onAccessControlFinished: $accessControlStatus")
                }

                override fun onAccessControlStart(
                    readIDSession: ReadIDSession?,
                    keySpec: KeySpec
                ) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onAccessControlStart")
                }

                override fun onDGFinished(
                    readIDSession: ReadIDSession?,
                    dataGroup: Int,
                    dataGroupData: ByteArray?,
                    readerStatus: ReaderStatus
                ) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onDGFinished $dataGroup: $readerStatus")
                }

                override fun onDGProgress(
                    readIDSession: ReadIDSession?,
                    dataGroup: Int,
                    percentage: Int,
                    overallPercentage: Int,
                    bytesDone: Int,
                    bytesTotal: Int
                ) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onDGProgress $dataGroup")
                    LogUtils.i("ReadNFCDocumentUseCase", "Total bytes: ${bytesDone}/${bytesTotal}")
                    // Only data groups 1, 2 and 6 produce a progress result; for example, group 2
                    // at 512 of 2048 bytes emits NfcProgress(512, 2048, readid_reading_photo),
                    // while group 11 only logs.
                    when (dataGroup) {
                        1 -> {
                            R.string.readid_reading_personal_data
                        }
                        2 -> {
                            R.string.readid_reading_photo
                        }
                        6 -> {
                            R.string.readid_reading_photo
                        }
                        else -> null
                    }?.let { NfcResult.NfcProgress(bytesDone, bytesTotal, it).sendResult() }
                }

                override fun onDGStart(readIDSession: ReadIDSession?, dataGroup: Int) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onDGStart $dataGroup")
                }

                override fun onDocumentFinished(
                    readIDSession: ReadIDSession?,
                    documentData: ByteArray?,
                    dataGroupsData: Map<Int, ByteArray>?,
                    readerStatus: ReaderStatus
                ) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onDocumentFinished: $readerStatus")
                    // Success is true for READING or FAILED_CAN_CONTINUE and false for every other
                    // status, and the status reason is passed along with it.
                    NfcResult.NfcReadFinished(
                        readerStatus == ReaderStatus.READING || readerStatus == ReaderStatus.FAILED_CAN_CONTINUE,
                        readerStatus.reason
                    ).sendResult()
                    // Called after the final send, so the finish result is already queued before
                    // the flow ends.
                    close()
                }

                override fun onDocumentStart(
                    readIDSession: ReadIDSession?,
                    documentType: DocumentType
                ) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onDocumentStart: $documentType")
                }

                override fun onLDSFinished(
                    readIDSession: ReadIDSession?,
                    ldsData: ByteArray?,
                    dataGroupsData: Map<Int, ByteArray>?,
                    readerStatus: ReaderStatus
                ) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onLDSFinished: $readerStatus")
                    // Reports the data-structure stage as complete with a fixed 1 of 1.
                    NfcResult.NfcProgress(1, 1, R.string.readid_reading_personal_data)
                        .sendResult()
                }

                override fun onLDSStart(
                    readIDSession: ReadIDSession?,
                    dgLengths: Map<Int, Int>,
                    dgSupported: Int,
                    dgData: ByteArray?,
                    ldsData: Any?,
                    signature: ByteArray?,
                    sodData: Any?,
                    accessControlStatus: AccessControlStatus,
                    verificationStatus: VerificationStatus
                ) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onLDSStart")
                    // Starts the progress at 0, with dgSupported as the total.
                    NfcResult.NfcProgress(0, dgSupported, R.string.readid_reading_personal_data).sendResult()
                }

                override fun onTagFound(readIDSession: ReadIDSession?, tag: Tag) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onTagFound: $tag")
                    NfcResult.NfcTagFound.sendResult()
                }

                override fun onVerificationFinished(
                    readIDSession: ReadIDSession?,
                    readerStatus: ReaderStatus
                ) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onVerificationFinished: $readerStatus")
                    // Only READING counts as a passed verification; every other status sends
                    // false.
                    NfcResult.NfcVerificationFinished(readerStatus == ReaderStatus.READING)
                        .sendResult()
                }

                override fun onVerificationStart(readIDSession: ReadIDSession?) {
                    LogUtils.i("ReadNFCDocumentUseCase", "onVerificationStart")
                    NfcResult.NfcVerificationStarted.sendResult()
                }
            }
        )

        // Runs when the channel is closed or the collector is cancelled; cancelling the SDK read
        // and clearing isReading lets a waiting collection on the same instance continue.
        awaitClose {
            cancellable?.cancel()
            // Indicate reading has stopped
            isReading = false
        }
    }.buffer(Channel.UNLIMITED)
}
