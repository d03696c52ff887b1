package nl.galtatia.nfcjmrtd

import android.annotation.SuppressLint
import android.nfc.tech.IsoDep
import android.util.Log

import java.io.Serializable
import java.security.Security
import java.security.spec.KeySpec
import java.util.TreeMap
import java.util.concurrent.Future
import java.util.logging.Level

import net.sf.scuba.smartcards.CardService

import nl.galtatia.euedl.lds.DG5File
import nl.galtatia.mrtd.EACCACallbacks
import nl.galtatia.mrtd.ExceptionLogger
import nl.galtatia.mrtd.ExtendedReaderStatus
import nl.galtatia.mrtd.InterpretedBytes
import nl.galtatia.mrtd.JMRTDSecurityProvider
import nl.galtatia.mrtd.MRTDCallback
import nl.galtatia.mrtd.MRTDReader
import nl.galtatia.mrtd.MRTDVerifier
import nl.galtatia.mrtd.ReaderConfig
import nl.galtatia.mrtd.ReaderConfigBuilder
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.VerifierConfig
import nl.galtatia.mrtd.VerifierConfigBuilder
import nl.galtatia.mrtd.VerifierFactory
import nl.galtatia.mrtd.model.ConsolidatedDocumentContentContributor
import nl.galtatia.mrtd.model.ConsolidatedIdentityData
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.SessionType
import nl.galtatia.mrtd.readermodel.AccessControlStatus
import nl.galtatia.mrtd.readermodel.AccessControlType
import nl.galtatia.mrtd.readermodel.VerificationStatus
import nl.galtatia.mrtd.util.Cancellable

import nl.galtatia.nfcjmrtd.concurrent.ReaderExecutors
import nl.galtatia.nfcjmrtd.ReadSessionLogger as AnalyticsLogger
import nl.galtatia.nfcjmrtd.interpreters.EdlDocumentInterpreter as EDLInterpreter
import nl.galtatia.nfcjmrtd.interpreters.MrtdContentInterpreter as ICAOInterpreter
import nl.galtatia.nfcjmrtd.utils.CryptoProvider
import nl.galtatia.nfcjmrtd.utils.ElapsedClock as TimeUtils
import nl.galtatia.nfcjmrtd.utils.SessionStateStore as SessionStore

import org.jmrtd.PassportService
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG7File

internal class ConcurrentReadingTask(
    private val readIdSession: ReadIDSession,
    private val readRequest: MRTDReadRequest,
    private val readerStartTime: TimeUtils.Timestamp,
    private val analyticsLogger: AnalyticsLogger,
    private val eacCaCallbacks: EACCACallbacks?,
    private val progressCallback: MRTDProgressCallback,
    private val aaChallenge: ByteArray?,
    private val isoDep: IsoDep,
    private val dgTimeout: Int,
    private val defaultTimeout: Int,
    private val documentFinishedCallback: Runnable
) : MRTDCallback, Cancellable {
    @Volatile
    private var mrtdReader: MRTDReader? = null
    private val nfcSession: NFCSession
    private var documentType: DocumentType? = null

    /**
     * TreeMap keeps the data groups ordered by number.
     */
    @SuppressLint("UseSparseArrays")
    private val dataGroupMap = TreeMap<Int, Any?>()
    private var sodBytes: ByteArray? = null
    private var readerConfig: ReaderConfig? = null
    private val exceptionLogger = ExceptionLogger { level, e -> logException(level, e) }
    private var edlInterpreter: EDLInterpreter? = null
    private var icaoInterpreter: ICAOInterpreter? = null
    private var documentStartTimer: TimeUtils.Timestamp? = null
    private var verifier: MRTDVerifier? = null
    /**
     * Set by the first access control report, from either onAccessControlFinished or
     * onDocumentFinished.
     */
    private var accessControlReported = false
    private var readingFuture: Future<*>? = null
    private fun logException(level: Level?, e: Throwable) {
        // Throws NullPointerException if the logger is given a null level.
        analyticsLogger.logWithLevel(level!!, e)
        Log.e("ConcurrentReadingTask", "Exception in reader or verifier", e)
    }

    private fun initInBackground() {
        ReaderExecutors.getInstance(isoDep.timeout)
            .readExecutor()
            .execute { initInterpreters() }
    }

    /**
     * Interpreter setup and reading are submitted in that order to the one read executor, so the
     * interpreters exist before the read hands them its first data group.
     */
    fun start() {
        initInBackground()
        startReadingTask()
    }

    /**
     * Cancels the reader first, then interrupts the future if it is still pending. A
     * SecurityException from the reader is logged, and the future is still cancelled.
     */
    override fun cancel() {
        try {
            if (mrtdReader != null) {
                mrtdReader!!.cancel()
            }
        } catch (e: SecurityException) {
            Log.w("ConcurrentReadingTask", "Unable to cancel MRTDReader: " + e.message)
        }
        val future = readingFuture
        // Only a future that is still pending is cancelled.
        if (future != null && !future.isCancelled && !future.isDone) {
            future.cancel(true)
        }
    }

    /**
     * Should be called at the end of the BAC processing.
     *
     * @param type                      what kind of access control
     * @param keySpec                   the secret key
     * @param readerAccessControlStatus the access control status (BAC, PACE, etc.)
     * @param extendedReaderStatus      the extended status
     * @see MRTDCallback.onAccessControlFinished
     */
    override fun onAccessControlFinished(
        type: AccessControlType,
        keySpec: KeySpec,
        readerAccessControlStatus: AccessControlStatus,
        extendedReaderStatus: ExtendedReaderStatus
    ) {
        val accessControlStatus = readerAccessControlStatus.toModelAccessControlStatus()
        // Only the first access control result is written to the SessionStore, so the first
        // attempt wins. Every later call still updates nfcSession, analytics and the progress
        // callback.
        if (!accessControlReported) {
            SessionStore.setAccessControlResult(
                readIdSession,
                type.toModelAccessControlType(),
                accessControlStatus,
                extendedReaderStatus.readerStatus
            )
            accessControlReported = true
        }
        val readerStatus = extendedReaderStatus.readerStatus
        analyticsLogger.logAccessControlStatus(accessControlStatus, extendedReaderStatus)
        // Any status other than READING is recorded as a BAC failure, whatever access control type
        // was used.
        if (readerStatus != ReaderStatus.READING) {
            nfcSession.onBACFailed()
        }
        nfcSession.setAccessControlStatus(accessControlStatus)
        // Exceptions from the progress callback are logged and swallowed, so they never reach the
        // reader. All callbacks in this class follow this rule.
        try {
            progressCallback.onAccessControlFinished(
                readIdSession,
                keySpec,
                accessControlStatus,
                readerStatus
            )
        } catch (e: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onAccessControlFinished callback", e)
        }
    }

    /**
     * Should be called before the access control processing.
     *
     * @param accessControlType what kind of access control
     * @param keySpec           the secret key
     * @see MRTDCallback.onAccessControlStart
     */
    override fun onAccessControlStart(
        accessControlType: AccessControlType,
        keySpec: KeySpec
    ) {
        try {
            progressCallback.onAccessControlStart(readIdSession, keySpec)
        } catch (e: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onAccessControlStart callback", e)
        }
    }

    /**
     * Should be called after reading a data group.
     *
     * @param dgNumber             which data group
     * @param dataGroupFile        the data file that was read
     * @param rawBytes             the raw bytes of the data group
     * @param extendedReaderStatus the extended status
     * @see MRTDCallback.onDGFinished
     */
    override fun onDGFinished(
        dgNumber: Int,
        dataGroupFile: Any?,
        rawBytes: ByteArray?,
        extendedReaderStatus: ExtendedReaderStatus
    ) {
        val readerStatus = extendedReaderStatus.readerStatus
        try {
            // A null file is stored too. onLDSFinished drops such entries before logging.
            dataGroupMap[dgNumber] = dataGroupFile
            if (readerStatus != ReaderStatus.READING) {
                nfcSession.onDGFailed(dgNumber)
            }
            nfcSession.onDGFinished(dgNumber, rawBytes)
            // Throws if onDocumentStart has not run. The finally block below still restores the
            // timeout and still notifies the progress callback.
            when (requireNotNull(documentType) { "DocumentType should have been set in onDocumentStart" }) {
                DocumentType.ICAO_MRTD -> interpretIcaoDG(dgNumber, dataGroupFile)
                DocumentType.EU_EDL -> interpretEdlDG(dgNumber, dataGroupFile)
                else -> {
                }
            }
            // Created on the first data group and reused for the rest of the session.
            var cidd = readIdSession.consolidatedIdentityData
            if (cidd == null) {
                cidd = ConsolidatedIdentityData()
                readIdSession.consolidatedIdentityData = cidd
            }
            // Runs after interpretation, so it sees the updated documentContent.
            ConsolidatedDocumentContentContributor.contributeTo(cidd, readIdSession)
        } finally {
            // Runs in finally, so the timeout set to dgTimeout in onDGStart is restored to
            // defaultTimeout even when storing or interpreting this data group throws. The
            // exception still propagates to the reader afterwards.
            isoDep.timeout = defaultTimeout
            try {
                // LIGHT sessions never pass raw bytes, SOD or COM data to the progress callback.
                // The same rule holds in every callback below.
                if (readIdSession.sessionType === SessionType.LIGHT) {
                    progressCallback.onDGFinished(readIdSession, dgNumber, null, readerStatus)
                } else {
                    progressCallback.onDGFinished(
                        readIdSession, dgNumber,
                        rawBytes, readerStatus
                    )
                }
            } catch (e: Throwable) {
                Log.e("ConcurrentReadingTask", "Exception in onDGFinished callback", e)
            }
        }
    }

    /**
     * Should be called while reading a data group, such that the reader can update the on screen progress meter.
     *
     * @param dgNumber               which data group
     * @param percentage             how far along the processing is in this stage
     * @param overallPercentage      how far along we are (in case of multiple stages)
     * @param bytesDone              the bytes read of all data groups
     * @param bytesTotal             the bytes of all data groups
     * @see MRTDCallback.onDGProgress
     */
    override fun onDGProgress(
        dgNumber: Int,
        percentage: Int,
        overallPercentage: Int,
        bytesDone: Int,
        bytesTotal: Int
    ) {
        try {
            progressCallback.onDGProgress(
                readIdSession, dgNumber, percentage,
                overallPercentage, bytesDone, bytesTotal
            )
        } catch (e: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onDGProgress callback", e)
        }
    }

    /**
     * Should be called before starting with a data group.
     *
     * @param dgNumber which data group
     * @see MRTDCallback.onDGStart
     */
    override fun onDGStart(dgNumber: Int) {
        isoDep.timeout = dgTimeout
        try {
            progressCallback.onDGStart(readIdSession, dgNumber)
        } catch (e: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onDGStart callback", e)
        }
    }

    /**
     * Should be called when reading is finished.
     *
     * @param documentType          The type of document
     * @param rawDataGroupByteMap   The data groups read
     * @param accessControlStatus   The access control status (BAC, PACE, etc.)
     * @param verificationStatus    The verification status (SOD, passive/active authentication)
     * @param extendedReaderStatus The extended status
     * @param extra                 the data to store for resuming, or null
     */
    override fun onDocumentFinished(
        documentType: nl.galtatia.mrtd.readermodel.DocumentType,
        rawDataGroupByteMap: Map<Int, InterpretedBytes<Any>>,
        accessControlStatus: AccessControlStatus,
        verificationStatus: VerificationStatus,
        extendedReaderStatus: ExtendedReaderStatus,
        extra: Serializable?
    ) {
        // Runs before results are stored, analytics are sent, or the progress callback is
        // notified.
        documentFinishedCallback.run()
        // TODO: handle verification status
        val dataGroupByteMap = toRawBytes(
            rawDataGroupByteMap
        )
        val readerStatus = extendedReaderStatus.readerStatus
        // Records access control once more when no access control callback happened at all. This
        // applies only when PACE was not preferred, the BAC verdict is UNKNOWN, PACE did not
        // succeed, and the read failed fatally with COULD_NOT_SELECT_AID. The result is then
        // stored as BAC.
        if (!accessControlReported && (
                    MRTDReadRequestBuilder.AccessControlOption.PACE_PREFERRED != readRequest.accessControlOption) && (
                    AccessControlStatus.Verdict.UNKNOWN == accessControlStatus.bac) && !accessControlStatus.isPACESucceeded && (
                    ReaderStatus.FAILED_FATAL == readerStatus) && (
                    ReaderStatus.ReasonCode.COULD_NOT_SELECT_AID == readerStatus.reason)) {
            SessionStore.setAccessControlResult(
                readIdSession,
                nl.galtatia.mrtd.model.AccessControlType.BAC,
                accessControlStatus.toModelAccessControlStatus(),
                readerStatus
            )
            accessControlReported = true
        }
        // Stored even when null, which replaces any earlier resume data for this session.
        SessionStore.setExtra(readIdSession, extra)
        analyticsLogger.logReadResult(
            readRequest,
            extendedReaderStatus,
            readerStartTime,
            documentStartTimer
        )
        analyticsLogger.sendLog()
        try {
            if (readIdSession.sessionType === SessionType.LIGHT) {
                progressCallback.onDocumentFinished(
                    readIdSession,
                    null,
                    null,
                    readerStatus
                )
            } else {
                progressCallback.onDocumentFinished(
                    readIdSession,
                    sodBytes, dataGroupByteMap, readerStatus
                )
            }
        } catch (e: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onDocumentFinished callback", e)
        }
    }

    /**
     * Should be called before the BAC verification. Does not have to be called if verification
     * won't be done.
     *
     * @param documentType the document type.
     * @see MRTDCallback.onDocumentStart
     */
    override fun onDocumentStart(documentType: nl.galtatia.mrtd.readermodel.DocumentType) {
        val readIdDocType: DocumentType =
            documentType.toModelDocumentType()
        this.documentType = readIdDocType
        nfcSession.onDocumentStart(readIdDocType)
        // Stays null until a document is detected; failure logs receive it as null in that case.
        documentStartTimer = TimeUtils.now()
        // Entries from an earlier document in this task are dropped.
        dataGroupMap.clear()
        analyticsLogger.logTagFound()
        try {
            progressCallback.onDocumentStart(readIdSession, readIdDocType)
        } catch (e: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onDocumentStart callback", e)
        }
    }

    /**
     * Should be called after reading all data groups.
     *
     * @param rawDataGroupByteMap  the data groups
     * @param extendedReaderStatus the extended status
     * @see MRTDCallback.onLDSFinished
     */
    override fun onLDSFinished(
        rawDataGroupByteMap: Map<Int, InterpretedBytes<Any>>,
        extendedReaderStatus: ExtendedReaderStatus
    ) {
        val dataGroupByteMap =
            toRawBytes(rawDataGroupByteMap)
        val readerConfig =
            requireNotNull(this.readerConfig) {
                "readerConfig should have been set earlier"
            }
        // Only data groups with a non-null file are passed to the LDS buffering log.
        val dgMap: Map<Int, Any> = dataGroupMap.mapNotNull { (key, value) ->
            value?.let { key to it }
        }.toMap()
        analyticsLogger.logLdsBuffering(
            readerConfig,
            dgMap,
            dataGroupByteMap,
            extendedReaderStatus
        )
        try {
            if (readIdSession.sessionType === SessionType.LIGHT) {
                progressCallback.onLDSFinished(
                    readIdSession,
                    null,
                    null,
                    extendedReaderStatus.readerStatus
                )
            } else {
                progressCallback.onLDSFinished(
                    readIdSession,
                    sodBytes,
                    dataGroupByteMap,
                    extendedReaderStatus.readerStatus
                )
            }
        } catch (e: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onLDSFinished callback", e)
        }
    }

    /**
     * Should be called before reading a series of data groups.
     *
     * @param dgNumbers              the data group numbers
     * @param dgLengths              the data group lengths
     * @param ldsLength              the total length of the data groups
     * @param comBytes               the raw COM file bytes
     * @param comObject              the interpreted COM object
     * @param sodBytes               the raw SOD file bytes
     * @param sodObject              the interpreted SOD object
     * @param accessControlStatus    the access control status detected
     * @param verificationStatus     the verification status expected
     * @param extendedReaderStatus the extended status
     * @see MRTDCallback.onLDSStart
     */
    override fun onLDSStart(
        dgNumbers: List<Int>,
        dgLengths: Map<Int, Int>,
        ldsLength: Int,
        comBytes: ByteArray?,
        comObject: Any?,
        sodBytes: ByteArray?,
        sodObject: Any?,
        accessControlStatus: AccessControlStatus,
        verificationStatus: VerificationStatus,
        extendedReaderStatus: ExtendedReaderStatus
    ) {
        try {
            // Stored first for the later onLDSFinished and onDocumentFinished calls, so a throw
            // further down in this block cannot leave them out.
            this.sodBytes = sodBytes
            nfcSession.onSODFinished(sodBytes, comBytes)
            analyticsLogger.logDataFiles(comObject, sodObject, sodBytes)
            when (comObject) {
                is COMFile -> {
                    icaoInterpreter?.setComFile(comObject)
                    Log.i("ConcurrentReadingTask", "Handle COM for ICAO case")
                }
                is nl.galtatia.euedl.lds.COMFile -> {
                    edlInterpreter?.setComFile(comObject)
                    Log.i("ConcurrentReadingTask", "Handle COM for eDL case")
                }
            }
            // True only when the document type matches and BAC is present. With PACE only, both
            // flags are false.
            val icaoMrtd =
                documentType === DocumentType.ICAO_MRTD && accessControlStatus.isBACPresent
            val euEdl = documentType === DocumentType.EU_EDL && accessControlStatus.isBACPresent
            nfcSession.onFeaturesDiscovered(
                verificationStatus.isAAPresent, icaoMrtd, euEdl,
                verificationStatus.isEACCAPresent, accessControlStatus.isPACEPresent
            )
            val readIdVerificationStatus =
                verificationStatus.toModelVerificationStatus()
            val readIdAccessControlStatus =
                accessControlStatus.toModelAccessControlStatus()
            nfcSession.setVerificationStatus(readIdVerificationStatus)
            if (readIdSession.sessionType === SessionType.LIGHT) {
                progressCallback.onLDSStart(
                    readIdSession,
                    dgLengths,
                    ldsLength,
                    null,
                    null,
                    null,
                    null,
                    readIdAccessControlStatus,
                    readIdVerificationStatus
                )
            } else {
                progressCallback.onLDSStart(
                    readIdSession,
                    dgLengths,
                    ldsLength,
                    comBytes,
                    comObject,
                    sodBytes,
                    sodObject,
                    readIdAccessControlStatus,
                    readIdVerificationStatus
                )
            }
        } catch (e: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onLDSStart callback", e)
        }
    }

    /**
     * Should be called when passive authentication is finished (and before EAC-CA).
     *
     * @param verificationStatus   which type of verification
     * @param extendedReaderStatus the extended status
     * @see MRTDCallback.onVerificationFinished
     */
    override fun onVerificationFinished(
        verificationStatus: VerificationStatus,
        extendedReaderStatus: ExtendedReaderStatus
    ) {
        val readIdVerificationStatus =
            verificationStatus.toModelVerificationStatus()
        nfcSession.setVerificationStatus(readIdVerificationStatus)
        try {
            progressCallback.onVerificationFinished(readIdSession, extendedReaderStatus.readerStatus)
        } catch (e: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onVerificationFinished callback", e)
        }
        // Logged after the progress callback, even when that callback threw.
        analyticsLogger.logVerificationStatus(
            readIdVerificationStatus,
            extendedReaderStatus
        )
    }

    /**
     * Should be called at the start of passive authentication.
     *
     * @see MRTDCallback.onVerificationStart
     */
    override fun onVerificationStart() {
        try {
            progressCallback.onVerificationStart(readIdSession)
        } catch (e: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onVerificationStart callback", e)
        }
    }

    private fun startReadingTask() {
        readingFuture = ReaderExecutors.getInstance(isoDep.timeout)
            .readExecutor()
            .submit { readDocumentInternal() }
    }

    private fun readDocumentInternal() {
        var previousProvider: Any? = null
        try {
            // The previous provider preference is restored in finally, but only when begin
            // returned a non-null value.
            previousProvider =
                JMRTDSecurityProvider.beginPreferBouncyCastleProvider()
            // Raises the priority of the read executor's thread for the rest of the task.
            Thread.currentThread().priority = Thread.MAX_PRIORITY
            val cardService = CardService.getInstance(isoDep)
            if (cardService != null) {
                // Set before the read begins, because onLDSFinished requires it.
                readerConfig = createReaderConfig(readRequest, aaChallenge)
                val verifierConfig = createVerifierConfig(readRequest)
                var extra: Serializable? = null
                // Resume data is loaded only when allowed; otherwise the read starts with null.
                if (readRequest.allowResumeNFCReading) {
                    extra = SessionStore.getExtra(readIdSession)
                }
                // Assigned before read() so that cancel() on another thread can reach the running
                // reader.
                mrtdReader = MRTDReader(verifier, exceptionLogger)
                mrtdReader!!.read(
                    cardService,
                    readRequest.accessKeySpec,
                    readerConfig,
                    verifierConfig,
                    null,
                    this,
                    eacCaCallbacks,
                    extra
                )
            } else {
                Log.e("ConcurrentReadingTask", "Could not build service from IsoDep")
                analyticsLogger.logReadFailure(
                    readRequest,
                    readerStartTime,
                    documentStartTimer
                )
                analyticsLogger.sendLog()
            }
        } catch (e: Exception) {
            Log.w("ConcurrentReadingTask", "Exception in reading task", e)
            analyticsLogger.logWithLevel(Level.SEVERE, e)
            analyticsLogger.logNfcServiceError(e)
            analyticsLogger.logReadFailure(readRequest, readerStartTime, documentStartTimer)
            analyticsLogger.sendLog()
        } finally {
            if (previousProvider != null) {
                JMRTDSecurityProvider.endPreferBouncyCastleProvider(previousProvider)
            }
        }
    }

    /**
     * Runs on the read executor before the read. Throws if the request has no document type or an
     * unsupported one; the interpreter fields then stay null and the safe calls in interpretIcaoDG
     * and interpretEdlDG do nothing.
     */
    private fun initInterpreters() {
        Log.i("ConcurrentReadingTask", "DocumentType = $documentType")
        when (readRequest.documentType) {
            null -> throw IllegalStateException("Document type is null")
            DocumentType.ICAO_MRTD -> {
                icaoInterpreter = ICAOInterpreter()
            }
            DocumentType.EU_EDL -> {
                edlInterpreter = EDLInterpreter()
            }
            else -> throw IllegalStateException("Unsupported document type: $documentType")
        }
    }

    private fun interpretIcaoDG(dgNumber: Int, dataGroup: Any?) {
        when (dgNumber) {
            // Each cast throws ClassCastException if a non-null file has another type; a null file
            // is passed through.
            1 -> icaoInterpreter?.setDg1File(dataGroup as DG1File?)
            2 -> icaoInterpreter?.setDg2File(dataGroup as DG2File?)
            7 -> icaoInterpreter?.setDg7File(dataGroup as DG7File?)
            11 -> icaoInterpreter?.setDg11File(dataGroup as DG11File?)
            12 -> icaoInterpreter?.setDg12File(dataGroup as DG12File?)
            // DG14 and DG15 are accepted without interpretation and without a warning.
            14 -> {
            }
            15 -> {
            }
            else -> Log.w("ConcurrentReadingTask", "Not interpreting DG$dgNumber: $dataGroup")
        }
        // Content is rebuilt after every data group, so it reflects all groups seen so far.
        readIdSession.documentContent = icaoInterpreter?.interpret()
    }

    private fun interpretEdlDG(dgNumber: Int, dataGroup: Any?) {
        when (dgNumber) {
            1 -> edlInterpreter?.setDg1File(dataGroup as nl.galtatia.euedl.lds.DG1File?)
            5 -> edlInterpreter?.setDg5File(dataGroup as DG5File?)
            6 -> edlInterpreter?.setDg2File(dataGroup as org.jmrtd.lds.icao.DG2File?)
            11 -> edlInterpreter?.setDg11File(dataGroup as nl.galtatia.euedl.lds.DG11File?)
            12 -> edlInterpreter?.setDg12File(dataGroup as nl.galtatia.euedl.lds.DG12File?)
            else -> Log.e("ConcurrentReadingTask", "Not interpreting DG$dgNumber: $dataGroup")
        }
        readIdSession.documentContent = edlInterpreter?.buildContent()
    }

    /**
     * Create the MRTDReader configuration
     *
     * @param readRequest  the read request (user preferences)
     * @param aaChallenge byte array of a challenge or null, if no AA required
     * @return a configuration object
     */
    private fun createReaderConfig(readRequest: MRTDReadRequest, aaChallenge: ByteArray?): ReaderConfig {
        var paceEnabled = this.readRequest.isPACEEnabled
        var bacEnabled = true
        var primaryAccessControlFallbackEnabled = true
        // BAC_ONLY disables PACE and fallback. PACE_ONLY enables PACE and disables BAC and
        // fallback. Any other option keeps the request's PACE flag, with BAC and fallback enabled.
        when (this.readRequest.accessControlOption) {
            MRTDReadRequestBuilder.AccessControlOption.BAC_ONLY -> {
                paceEnabled = false
                primaryAccessControlFallbackEnabled = false
            }
            MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY -> {
                paceEnabled = true
                bacEnabled = false
                primaryAccessControlFallbackEnabled = false
            }
            else -> {
            }
        }
        return ReaderConfigBuilder()
            .withDocumentType(readRequest.documentType?.let { it.toReaderDocumentType() })
            .withBACEnabled(bacEnabled)
            .withPACEEnabled(paceEnabled)
            .withEACTAEnabled(false)
            .withBACByDefaultEnabled(readRequest.isBACByDefaultEnabled)
            .withAllowedFileList(readRequest.allowedFIDs)
            .withAAEnabled(readRequest.isAAEnabled)
            .withAAChallenge(aaChallenge)
            .withEACCAEnabled(readRequest.isEACCAEnabled)
            .withEarlyEACCA(false) // TODO: Why is it disabled?
            .withSFIEnabled(false) // TODO: Find out why this is disabled
            .withMaxTranceiveSize(
                if (readRequest.isExtendedLengthAPDUEnabled)
                    PassportService.EXTENDED_MAX_TRANCEIVE_LENGTH
                else
                    PassportService.NORMAL_MAX_TRANCEIVE_LENGTH
            )
            .withMaxBufferBlockSize(
                if (readRequest.isExtendedLengthAPDUEnabled)
                    readRequest.extendedLengthMaxBufferBlockSize
                else
                    PassportService.DEFAULT_MAX_BLOCKSIZE
            )
            .withPrimaryAccessControlFallbackEnabled(primaryAccessControlFallbackEnabled)
            .build()
    }

    private fun createVerifierConfig(readRequest: MRTDReadRequest): VerifierConfig {
        return VerifierConfigBuilder()
            .withDSCSVerificationEnabled(readRequest.isDSCSEnabled)
            .withAAEnabled(readRequest.isAAEnabled)
            .withEACCAEnabled(readRequest.isEACCAEnabled)
            .build()
    }

    /**
     * Keeps the keys and replaces each value by its raw bytes. A null value or one that is not
     * InterpretedBytes throws.
     */
    private fun toRawBytes(interpretedBytesMap: Map<Int, InterpretedBytes<Any>>): Map<Int, ByteArray> {
        return interpretedBytesMap.mapValues { (_, value) ->
            value.rawBytes
        }
    }

    /**
     * Runs at construction, so the verifier exists before start() hands it to MRTDReader. The
     * verifier is built while Bouncy Castle is preferred, and that preference is always undone in
     * finally.
     */
    init {
        nfcSession = readIdSession.nfcSession
        // Security.addProvider does nothing if a provider with the same name is already installed.
        Security.addProvider(CryptoProvider())
        val previousProvider = JMRTDSecurityProvider.beginPreferBouncyCastleProvider()
        try {
            verifier = VerifierFactory()
                .getVerifierFromTrustedCertStores(
                    readRequest.trustedCertStores,
                    exceptionLogger
                )
        } finally {
            JMRTDSecurityProvider.endPreferBouncyCastleProvider(previousProvider)
        }
        SessionStore.reset(readIdSession)
    }
}
