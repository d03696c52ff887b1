/*
 * Runs the NFC chip-reading step of an identity-document flow: it picks between an instructions
 * animation screen and the read screen, gets a session, checks chip support, builds an MRTD read
 * request, collects read results and then commits the session and moves on. Every change to what
 * the screen shows goes through one immutable UiState held in LiveData. Each change is made by
 * copying getCurrentUiState() and passing the copy to setUiState. Flow, session, document data and
 * failures live in ReadIDDataRepository and FailureRepository, so every method re-reads them
 * rather than caching them. Tracking events are sent through the flow's tracker, and navigation
 * goes through NavigableViewModel.navigateTo. For a read, retrieveAndCommitSession must publish a
 * readRequest, and the screen must pass it to startNfcRead before any result arrives.
 */
package com.pelmelin.nfc.viewmodels

import android.app.Activity
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.VIZFallbackMode
import com.pelmelin.core.events.NFCAnimationFinished
import com.pelmelin.core.events.NFCFinished
import com.pelmelin.core.events.NFCProcessFinished
import com.pelmelin.core.events.NFCReadProcessFinished
import com.pelmelin.core.events.NFCReadProcessStarted
import com.pelmelin.core.events.NFCTagFound
import com.pelmelin.core.events.NFCVerificationProcessFinished
import com.pelmelin.core.events.NFCVerificationProcessStarted
import com.pelmelin.core.events.ReadIDEvent
import com.pelmelin.core.events.VIZProcessStarted
import com.pelmelin.core.events.VIZSecondCaptureReason
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.LoggingRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.repositories.SessionRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.NFCChipSupport
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.utils.SessionError
import com.pelmelin.core.viewmodels.NFCAnimationViewData
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.nfc.di.NfcUseCaseProvider
import com.pelmelin.nfc.fragments.NfcImagesFragment
import com.pelmelin.nfc.model.NfcResult
import com.pelmelin.nfc.usecases.CreateMrtdReadRequestUseCase
import com.pelmelin.nfc.usecases.ReadIdImageLoader
import com.pelmelin.nfc.usecases.ReadNfcDocumentUseCase
import com.pelmelin.nfc.utils.NfcFlowUtils
import com.pelmelin.nfc.utils.ReadIDSessionUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.MRTDReadRequest

/**
 * Every dependency defaults to a ServiceLocator or NfcUseCaseProvider instance, so the view model
 * can be built with no arguments. Any one of them can still be passed in explicitly.
 */
class NfcReadViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val failureRepository: FailureRepository = ServiceLocator.failureRepository,
    private val fragmentClassRepository: FragmentClassRepository = ServiceLocator.fragmentClassRepository,
    private val instructionsRepository: InstructionsRepository = ServiceLocator.instructionsRepository,
    private val loggingRepository: LoggingRepository = ServiceLocator.loggingRepository,
    private val nfcInfoRepository: NFCInfoRepository = ServiceLocator.nfcInfoRepository,
    private val sessionRepository: SessionRepository = ServiceLocator.sessionRepository,
    private val imageLoader: ReadIdImageLoader = NfcUseCaseProvider.provideImageLoader(),
    private val createMrtdReadRequestUseCase: CreateMrtdReadRequestUseCase =
        NfcUseCaseProvider.provideCreateMrtdReadRequestUseCase(),
    private val readNFCDocumentUseCase: ReadNfcDocumentUseCase = NfcUseCaseProvider.provideReadNfcDocumentUseCase(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : NavigableViewModel() {

    /**
     * Holds the coroutine that collects the running read. It is cleared when a read finishes and
     * by cancelNfcRead.
     */
    private var readJob: Job? = null
    /**
     * Set to true when the chip answers, and reset when a new read starts or the read is
     * cancelled. resumeNfcRead uses it to decide whether a running read must be cancelled first.
     */
    var tagFound = false
        private set
    /**
     * Counts calls to startNfcRead, and each call adds one even if the call then returns early.
     * The count goes into every failure record and navigation request, and shouldSkipReading
     * compares it with the flow's allowed attempts.
     */
    private var attemptCount = 0
    /**
     * Set to true only while cancelNfcRead is suspended in cancelAndJoin. A second resumeNfcRead
     * arriving in that window returns instead of cancelling again.
     */
    private var cancelling = false

    /**
     * Holds the animation data, which loadAnimationData publishes at most once. A non-null value
     * stops any further load.
     */
    private val mutableState = MutableLiveData<NFCAnimationViewData>()
    val state: LiveData<NFCAnimationViewData> = mutableState

    /**
     * The single screen state, which is changed only through setUiState.
     */
    private val mutableUiState = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> = mutableUiState

    val uiResources: UIResources
    val showInstructions: Boolean
    val instructionsPlayCount: Int
    /**
     * Set only for NFC flows that ask for the carousel. It is copied into every Waiting state and
     * is one of the conditions that let loadAnimationData run.
     */
    private val showInstructionCarousel: Boolean

    /**
     * Stays true only for NFC-only flows that set preventChipSupportDialog. While it is true,
     * retrieveAndCommitSession skips checkChipSupport completely.
     */
    var chipSupportDialogPrevented: Boolean

    /**
     * Property initializers and this block run in declaration order. mutableUiState and
     * showInstructionCarousel are therefore already set when createWaitingState and setUiState run
     * at the end of the block. Moving those declarations below the init block would break that.
     */
    init {
        val flow = readIDDataRepository.flow
        uiResources = flow?.uiResources ?: UIResources()
        // With no flow, instructions are never shown.
        showInstructions =
            flow != null && instructionsRepository.shouldShowNfcInstructions(flow, readIDDataRepository.internalDocumentType)
        instructionsPlayCount = flow?.instructionsPlayCount ?: 0
        chipSupportDialogPrevented = when (flow) {
            is NFCOnlyFlowInterface -> flow.preventChipSupportDialog
            else -> false
        }
        showInstructionCarousel =
            flow is NFCFlowInterface && flow.shouldShowInstructionCarousel()

        // When instructions are shown, the screen opens on the animation; otherwise it opens
        // straight on the read screen.
        val initialScreen = if (showInstructions) NfcScreen.ANIMATION else NfcScreen.NFC_READ
        setUiState(
            UiState(
                nfcScreen = initialScreen,
                processState = this.createWaitingState(R.string.readid_waiting_for_chip),
            ),
        )
    }

    /**
     * Runs the preparation a read needs, in order. First it retrieves the session and checks chip
     * support unless that check is prevented. Then it builds the read request and loads the
     * animation data. Each early return clears isReadRequestLoading so the loading flag cannot
     * stay set. If the session fetch fails, the retry given to the error screen runs this whole
     * method again.
     */
    fun retrieveAndCommitSession() {
        viewModelScope.launch {
            setUiState(getCurrentUiState().copy(isReadRequestLoading = true))
            // A null session has already been handled inside retrieveSession, which navigated to
            // an error or to a cancel. This method only needs to stop.
            val readIDSession = retrieveSession { retrieveAndCommitSession() } ?: run {
                setUiState(getCurrentUiState().copy(isReadRequestLoading = false))
                return@launch
            }
            if (!chipSupportDialogPrevented) {
                if (!checkChipSupport(readIDSession)) {
                    setUiState(getCurrentUiState().copy(isReadRequestLoading = false))
                    return@launch
                }
            }
            // The read request is created before the animation data is loaded. loadAnimationData
            // starts its own coroutine, so the loading flag is cleared while the animation lookups
            // may still be running.
            createReadRequest(readIDSession)
            loadAnimationData(readIDSession)
            setUiState(getCurrentUiState().copy(isReadRequestLoading = false))
        }
    }

    /**
     * Unknown indexes fall back to ANIMATION through NfcScreen.fromIndex.
     */
    fun setNfcScreenIndex(index: Int) {
        setUiState(getCurrentUiState().copy(nfcScreen = NfcScreen.fromIndex(index)))
    }

    /**
     * Starts one read attempt with a request that retrieveAndCommitSession published earlier. If
     * the repository has no flow or no session, nothing is read, but attemptCount has still gone
     * up by one.
     */
    fun startNfcRead(activity: Activity, readRequest: MRTDReadRequest) {
        attemptCount++
        val flow = readIDDataRepository.flow ?: return
        val readIDSession = readIDDataRepository.readIDSession ?: return
        // The tag flag is cleared before collecting, so a tag from an earlier attempt cannot count
        // for this one.
        tagFound = false

        setUiState(getCurrentUiState().copy(processState = createWaitingState(R.string.readid_waiting_for_chip)))

        // The read runs on ioDispatcher and its results are collected on the main thread, where
        // the LiveData are set. readJob is kept so cancelNfcRead can stop the collection.
        readJob = viewModelScope.launch {
            // flowOn moves only the upstream read onto ioDispatcher; the collect lambda still runs
            // in viewModelScope. Each result is handed to handleNfcResult with the flow and
            // session captured before the launch.
            readNFCDocumentUseCase.readAsFlow(activity, readRequest).flowOn(ioDispatcher).collect { nfcResult ->
                handleNfcResult(nfcResult, flow, readIDSession)
            }
        }
    }

    /**
     * Called after a successful commit. It goes to the image download screen when NfcFlowUtils
     * decides images are still needed; otherwise it logs the end of the NFC process and goes to
     * the finish screen.
     */
    fun navigateAfterNfc() {
        val flow = readIDDataRepository.flow ?: return
        val session = readIDDataRepository.readIDSession
        val imagesRetrieved = ReadIDSessionUtils.hasImages(readIDDataRepository)

        if (NfcFlowUtils.shouldDownloadNfcImages(flow, session, imagesRetrieved)) {
            navigateTo(NavigationRequest.NextToFragment(NfcImagesFragment::class.java))
        } else {
            trackFlowEvent(flow, NFCProcessFinished())
            navigateTo(NavigationRequest.NextToFragment(Finish::class.java))
        }
    }

    /**
     * Handles a request to go back. When a tag was found, the running read is cancelled with a
     * progress indicator shown. After that, the read screen goes back to the animation if
     * instructions are enabled. In every other case the user goes back to the document scan.
     */
    fun resumeNfcRead() {
        viewModelScope.launch {
            // Read before cancelling, which resets it
            val wasTagFound = tagFound
            if (wasTagFound) {
                // A cancellation is already in progress, so this call stops here.
                if (cancelling) return@launch
                cancelNfcRead(showProgress = true)
            }

            // Example: the read screen with instructions enabled and a tag found leads to
            // setAnimationScreen(true), which also retrieves the session again. With no tag, the
            // screen only switches back, with no new session retrieval.
            if (getCurrentUiState().nfcScreen == NfcScreen.NFC_READ && showInstructions) {
                setAnimationScreen(wasTagFound)
            } else {
                navigateBackToViz()
            }
        }
    }

    /**
     * Logs the cancellation and a restart of the document scan, resets the collected data, and
     * returns to the scan screen. The current attempt count travels with the navigation request.
     */
    fun restartVizScan() {
        readIDDataRepository.flow?.let { flow ->
            trackCancellation(flow)
            trackFlowEvent(flow, VIZProcessStarted())
        }
        readIDDataRepository.shouldPreventRemoveDocumentDialog = false
        // Differs from restartWithDocumentSelection only in the second resetData argument and in
        // the screen it returns to.
        readIDDataRepository.resetData(false, false)

        fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ)?.let { fragmentClass ->
            navigateTo(NavigationRequest.BackToFragment(fragmentClass, attemptCount))
        }
    }

    fun restartWithDocumentSelection() {
        readIDDataRepository.flow?.let { flow ->
            trackCancellation(flow)
            trackFlowEvent(flow, VIZProcessStarted())
        }
        readIDDataRepository.shouldPreventRemoveDocumentDialog = false
        readIDDataRepository.resetData(false, true)

        fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.DOCUMENT_SELECTION)?.let { fragmentClass ->
            navigateTo(NavigationRequest.BackToFragment(fragmentClass, attemptCount))
        }
    }

    /**
     * Logs the cancellation only when a flow exists. The cancel with USER_CANCELLED is sent in
     * every case.
     */
    fun onUserCancel() {
        readIDDataRepository.flow?.let { trackCancellation(it) }
        navigateTo(
            NavigationRequest.CancelWithFailure(
                FailureReason.USER_CANCELLED,
                false,
                attemptCount,
            ),
        )
    }

    /**
     * The trigger string tells the tracker whether the animation moved on by itself ("auto") or
     * through the user's button ("button"). Either way the screen switches to the read screen.
     */
    fun onAnimationFinished(
        automaticallyContinued: Boolean,
    ) {
        val trigger = if (automaticallyContinued) "auto" else "button"
        readIDDataRepository.flow?.let { flow ->
            trackFlowEvent(flow, NFCAnimationFinished("succeeded", trigger))
        }

        setUiState(getCurrentUiState().copy(nfcScreen = NfcScreen.NFC_READ))
    }

    /**
     * Cancels without showing a progress indicator. It must run in a coroutine because
     * cancelAndJoin suspends until the collection has stopped.
     */
    fun stopNfcReadAsync() {
        viewModelScope.launch {
            cancelNfcRead(showProgress = false)
        }
    }

    /**
     * Logs the successful read, marks the NFC instructions as understood, and commits the session.
     * The screen goes idle and the result is stored only after the commit succeeds. If the commit
     * fails, the retry runs this whole method again, so the read-finished event and the
     * instructions update are repeated.
     */
    fun onNfcReadSucceeded() {
        val flow = readIDDataRepository.flow ?: return

        viewModelScope.launch {
            trackFlowEvent(flow, NFCReadProcessFinished("succeeded"))
            instructionsRepository.markNfcInstructionsUnderstood(readIDDataRepository.internalDocumentType)
            // Commit session
            if (commitSession(flow) { onNfcReadSucceeded() }) {
                // The success screen, once shown, goes on through navigateAfterNfc.
                setUiState(getCurrentUiState().copy(processState = ProcessState.IdleState))
                readDocumentInBackground()
            }
        }
    }

    /**
     * Chooses between finishing with the NFC data collected so far and falling back to the
     * document scan.
     */
    fun routeAfterNfcFailure() {
        val flow = readIDDataRepository.flow ?: return
        val internalDocumentType = readIDDataRepository.internalDocumentType

        // The session is committed directly when the flow has no fallback, when no fallback is
        // needed, or when both scan pages are already stored. Example: a passport in a flow whose
        // mode is not ALWAYS_SCAN_BOTH_SIDES needs no fallback, so the session is committed.
        if (flow !is NFCWithVIZFallbackFlowInterface || !needsVizFallback(flow, internalDocumentType) ||
            readIDDataRepository.hasBothVizPages()
        ) {
            startReadNfcDocument(flow)
        } else {
            fallBackToViz(flow)
        }
    }

    fun preventDocumentRemovalDialog() {
        readIDDataRepository.shouldPreventRemoveDocumentDialog = true
    }

    /**
     * Returns the session, or null after it has already navigated away. The "requesting session"
     * text is shown only when the repository has no session yet. Once the fetch returns, the text
     * goes back to waiting for the chip.
     */
    private suspend fun retrieveSession(retry: () -> Unit): ReadIDSession? {
        try {
            if (readIDDataRepository.readIDSession == null) {
                setUiState(
                    getCurrentUiState().copy(
                        processState = createWaitingState(R.string.readid_requesting_session),
                    ),
                )
            }
            val session = sessionRepository.retrieveSession(false)
            setUiState(getCurrentUiState().copy(processState = createWaitingState(R.string.readid_waiting_for_chip)))

            // A null session is treated as expired: the flow is cancelled, and null is still
            // returned so the caller stops.
            if (session == null) {
                navigateTo(
                    NavigationRequest.CancelWithFailure(
                        FailureReason.SESSION_EXPIRED,
                        false,
                        attemptCount,
                    ),
                )
            }
            return session
        } catch (e: Exception) {
            // Any exception leads to the session error screen, which is given the caller's retry.
            setUiState(getCurrentUiState().copy(processState = createWaitingState(0)))
            navigateTo(NavigationRequest.ErrorOnSession(SessionError.RETRIEVE, e, retry, attemptCount))
            return null
        }
    }

    /**
     * The parameter shadows the method of the same name. When it is true, the session retrieval
     * runs again before the screen switches back to the animation.
     */
    private fun setAnimationScreen(retrieveAndCommitSession: Boolean) {
        if (retrieveAndCommitSession) {
            retrieveAndCommitSession()
        }
        setUiState(
            getCurrentUiState().copy(
                nfcScreen = NfcScreen.ANIMATION,
                processState = createWaitingState(R.string.readid_waiting_for_chip),
            ),
        )
    }

    /**
     * Returns false and publishes a ChipSupportError when the document has no chip or an
     * unsupported one; any other result returns true. The failure is recorded against whichever
     * screen is showing.
     */
    private suspend fun checkChipSupport(readIDSession: ReadIDSession): Boolean {
        // Skipping is allowed for flows that are not NFC flows, and for NFC flows whose attempt
        // setting is zero or more. A negative setting forbids it.
        val allowSkipReading = (readIDDataRepository.flow as? NFCFlowInterface)
            ?.allowSkipReadingAfterAttempts()
            ?.let { it >= 0 }
            ?: true

        val nfcChipSupport = nfcInfoRepository.getChipSupport(
            readIDSession,
            readIDDataRepository.documentInfo,
        )

        when (nfcChipSupport) {
            NFCChipSupport.NO_NFC_CHIP -> NfcReadViewModel.ChipSupportError.NoChipError(allowSkipReading)
            NFCChipSupport.UNSUPPORTED -> NfcReadViewModel.ChipSupportError.UnsupportedChipError(
                allowSkipReading,
            )
            else -> null
        }?.let { chipSupportError ->
            val failureReason = when (chipSupportError) {
                is NfcReadViewModel.ChipSupportError.NoChipError -> FailureReason.NO_CHIP
                is NfcReadViewModel.ChipSupportError.UnsupportedChipError -> FailureReason.UNSUPPORTED_DOCUMENT
            }
            failureRepository.updateFailure(
                failureReason,
                if (getCurrentUiState().nfcScreen == NfcScreen.ANIMATION) {
                    Screen.NFC_ANIMATION
                } else {
                    Screen.NFC_READ
                },
                attemptCount,
            )
            setUiState(
                getCurrentUiState().copy(
                    processState = createWaitingState(0),
                    chipSupportError = chipSupportError,
                ),
            )
            return false
        }

        return true
    }

    /**
     * Builds the read request from the stored flow, NFC access key and document info. It publishes
     * the request in UiState for the screen to pick up; resetReadRequest clears it again.
     */
    private suspend fun createReadRequest(readIDSession: ReadIDSession) {
        val flow = readIDDataRepository.flow
        val nfcAccessKey = readIDDataRepository.nfcAccessKey
        // Without a flow or access key no request can be built, so the flow is cancelled as an
        // expired session.
        if (flow == null || nfcAccessKey == null) {
            LogUtils.w(
                "NFCViewModel",
                "Unable to create MRTDReadRequest, because of " +
                    (if (flow == null) "flow" else "nfcAccessKey") +
                    " is null!",
            )
            navigateTo(
                NavigationRequest.CancelWithFailure(
                    FailureReason.SESSION_EXPIRED,
                    false,
                    attemptCount,
                ),
            )
            // A null flow also passes this check, so analytics are restarted whenever the flow is
            // missing or is not a scan flow.
            if (flow !is VIZFlowInterface) {
                loggingRepository.restartAnalytics(readIDSession)
            }
            return
        }
        val documentInfo = readIDDataRepository.documentInfo
        val readRequest: MRTDReadRequest = createMrtdReadRequestUseCase.execute(
            readIDSession,
            flow,
            nfcAccessKey,
            documentInfo,
        )

        setUiState(
            getCurrentUiState().copy(
                processState = createWaitingState(R.string.readid_waiting_for_chip),
                readRequest = readRequest,
            ),
        )
    }

    /**
     * Turns each read result into tracking events and screen state. Results of types not listed
     * here are ignored.
     */
    private fun handleNfcResult(
        nfcResult: NfcResult,
        flow: Flow,
        readIDSession: ReadIDSession,
    ) {
        when (nfcResult) {
            is NfcResult.NfcTagFound -> {
                trackFlowEvent(flow, NFCTagFound())
                trackFlowEvent(flow, NFCReadProcessStarted())
                tagFound = true
                val currentUiState = getCurrentUiState()
                // A chip found while the animation is still showing ends the animation
                // automatically. It is logged the same way as an automatic continue, and the
                // screen jumps to reading.
                if (currentUiState.nfcScreen == NfcScreen.ANIMATION) {
                    trackFlowEvent(flow, NFCAnimationFinished("succeeded", "auto"))
                }
                setUiState(
                    currentUiState.copy(
                        nfcScreen = NfcScreen.NFC_READ,
                        processState = NfcReadViewModel.ProcessState.Reading(
                            0,
                            0,
                            R.string.readid_accessing_nfc_chip,
                        ),
                    ),
                )
            }
            is NfcResult.NfcProgress -> {
                setUiState(getCurrentUiState().copy(processState = nfcResult.toReadingState()))
            }
            is NfcResult.NfcVerificationStarted -> {
                // When the session is not Committable, verification happens locally and is logged
                // here. Otherwise commitSession logs a remote verification.
                if (readIDSession !is Committable) {
                    trackFlowEvent(flow, NFCVerificationProcessStarted("local"))
                }
                setUiState(
                    getCurrentUiState().copy(
                        processState = NfcReadViewModel.ProcessState.Reading(
                            0,
                            0,
                            R.string.readid_checking_validity,
                        ),
                    ),
                )
            }
            is NfcResult.NfcVerificationFinished -> {
                if (readIDSession !is Committable) {
                    val status = if (nfcResult.verified) "succeeded" else "failed"
                    trackFlowEvent(flow, NFCVerificationProcessFinished(status, "local"))
                }
            }
            is NfcResult.NfcReadFinished -> {
                // Every finished read, successful or not, clears the stored failure and saves the
                // session state first.
                readIDDataRepository.failure = null
                readIDDataRepository.saveSessionState()

                // The read is over. Clearing the reference means a later cancelNfcRead has nothing
                // left to cancel.
                readJob = null
                // Handle success or failure
                if (nfcResult.succeeded) {
                    onNfcReadSucceeded()
                } else {
                    handleNfcFailure(nfcResult, flow)
                }
            }
            else -> {
                // no-op
            }
        }
    }

    /**
     * Maps the reader's reason code to a failure. The two known codes either show an error in
     * place or cancel the flow, depending on the flow type. Every other code records an NFC error
     * and shows the retry state.
     */
    private fun handleNfcFailure(failResult: NfcResult.NfcReadFinished, flow: Flow) {
        when (failResult.reasonCode) {
            ReaderStatus.ReasonCode.COULD_NOT_SELECT_AID -> {
                trackNfcFailure(flow, "wrong_document_type")

                // Only scan flows that offer document selection keep the user on this screen with
                // a wrong-document error. Every other flow is cancelled.
                if (flow is VIZFlowInterface && flow.shouldShowDocumentSelection()) {
                    failureRepository.updateFailure(
                        FailureReason.WRONG_DOCUMENT_TYPE,
                        Screen.NFC_READ,
                        attemptCount,
                    )
                    setUiState(
                        getCurrentUiState().copy(
                            processState = createWaitingState(0),
                            nfcReadError = NfcReadViewModel.NfcReadError.WrongDocumentTypeError,
                        ),
                    )
                } else {
                    trackCancellation(flow)
                    navigateTo(
                        NavigationRequest.CancelWithFailure(
                            FailureReason.WRONG_DOCUMENT_TYPE,
                            false,
                            attemptCount,
                        ),
                    )
                }
            }
            ReaderStatus.ReasonCode.ACCESS_DENIED -> {
                trackNfcFailure(flow, "nfc_access_control_error")
                if (flow is VIZFlowInterface) {
                    // The error's fallback option is offered only when the flow supports falling
                    // back to the scan.
                    val allowVizFallback = flow is NFCWithVIZFallbackFlowInterface
                    failureRepository.updateFailure(
                        FailureReason.NFC_ACCESS_CONTROL_ERROR,
                        Screen.NFC_READ,
                        attemptCount,
                    )
                    setUiState(
                        getCurrentUiState().copy(
                            processState = createWaitingState(0),
                            nfcReadError = NfcReadViewModel.NfcReadError.VizFallbackReadError(
                                allowVizFallback,
                            ),
                        ),
                    )
                } else {
                    trackCancellation(flow)
                    navigateTo(
                        NavigationRequest.CancelWithFailure(
                            FailureReason.NFC_ACCESS_CONTROL_ERROR,
                            false,
                            attemptCount,
                        ),
                    )
                }
            }
            else -> {
                trackNfcFailure(flow, "nfc_error")
                // Only this generic failure path restores the session state that was saved when
                // the read finished.
                readIDDataRepository.restoreSessionState()
                failureRepository.updateFailure(FailureReason.NFC_ERROR, Screen.NFC_READ, attemptCount)
                // The next attempt is counted in advance. Example: with one allowed attempt, after
                // the first read attemptCount is 1, so shouldSkipReading(2) is true and skipping
                // is offered.
                setUiState(
                    getCurrentUiState().copy(
                        processState = NfcReadViewModel.ProcessState.Error(
                            shouldSkipReading(attemptCount + 1),
                        ),
                    ),
                )
            }
        }
    }

    /**
     * The showProgress flag only controls the loading indicator; the job, tagFound and cancelling
     * are reset on every call.
     */
    private suspend fun cancelNfcRead(showProgress: Boolean) {
        if (showProgress) {
            setUiState(getCurrentUiState().copy(isCancellingNfcRead = true))
        }
        cancelling = true
        // Suspends until the collecting coroutine has stopped, so no late result can change the
        // state after this returns.
        readJob?.cancelAndJoin()
        readJob = null
        tagFound = false
        cancelling = false
        if (showProgress) {
            setUiState(getCurrentUiState().copy(isCancellingNfcRead = false))
        }
    }

    /**
     * A fallback is needed when the flow always scans both sides, or when the document is not a
     * passport.
     */
    private fun needsVizFallback(
        flow: NFCWithVIZFallbackFlowInterface,
        internalDocumentType: InternalDocumentType,
    ) = flow.vizFallbackMode == VIZFallbackMode.ALWAYS_SCAN_BOTH_SIDES ||
        internalDocumentType != InternalDocumentType.PASSPORT

    /**
     * Marks that a fallback is required and records the failure. It logs the end of NFC and the
     * start of the scan, then opens the scan screen, or its animation when scan instructions are
     * due.
     */
    private fun fallBackToViz(flow: Flow) {
        readIDDataRepository.fallbackRequired = true

        // The reason is read back from what updateFailure returns instead of being taken as
        // USER_CANCELLED. An earlier failure recorded during this step can therefore decide the
        // logged reason.
        val failureReason =
            failureRepository.updateFailure(
                FailureReason.USER_CANCELLED,
                Screen.NFC_READ,
                attemptCount,
                true,
            ).failureReason

        // Example: an earlier NO_CHIP gives "no_nfc_chip"; any reason not listed gives
        // "skip_reading".
        val failureReasonString =
            when (failureReason) {
                FailureReason.NFC_ACCESS_CONTROL_ERROR -> "nfc_access_control_error"
                FailureReason.UNSUPPORTED_DOCUMENT -> "unsupported_document"
                FailureReason.NO_CHIP -> "no_nfc_chip"
                else -> "skip_reading"
            }
        trackFlowEvent(flow, VIZSecondCaptureReason(failureReasonString))
        trackFlowEvent(flow, NFCFinished("cancelled"))
        trackFlowEvent(flow, NFCProcessFinished())
        trackFlowEvent(flow, VIZProcessStarted())

        val fragmentClass = if (instructionsRepository.shouldShowVizInstructions(
                flow,
                readIDDataRepository.internalDocumentType,
            )
        ) {
            fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ_ANIMATION)
        } else {
            fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ)
        }

        fragmentClass?.let { fragmentClass ->
            navigateTo(NavigationRequest.NextToFragment(fragmentClass))
        }
    }

    /**
     * Stores the NFC result, and the images through imageLoader, in a coroutine that runs after
     * onNfcReadSucceeded has set the idle state.
     */
    private fun readDocumentInBackground() {
        val readIDSession = readIDDataRepository.readIDSession
        val flow = readIDDataRepository.flow ?: return
        // The session may be null here and is stored as is, while a null flow skips the download.
        viewModelScope.launch {
            ReadIDSessionUtils.storeNfcResult(readIDDataRepository, readIDSession, imageLoader)
        }
    }

    /**
     * Commits the session and logs the outcome. It returns true on success. On failure it returns
     * false after navigating to the session error screen with the given retry.
     */
    private suspend fun commitSession(flow: Flow, retry: () -> Unit): Boolean {
        val session = readIDDataRepository.readIDSession
        // A Committable session is verified remotely during the commit, so only that case gets the
        // remote verification events.
        if (session is Committable) {
            trackFlowEvent(flow, NFCVerificationProcessStarted("remote"))
        }

        try {
            // A missing session makes checkNotNull throw IllegalStateException. The catch below
            // turns that into the same commit error as a failed commit.
            sessionRepository.commitSession(checkNotNull(session) { "No session to commit" }, flow)
        } catch (e: Exception) {
            trackFlowEvent(flow, NFCVerificationProcessFinished("failed", "remote"))
            trackFlowEvent(flow, NFCFinished("failed"))
            navigateTo(
                NavigationRequest.ErrorOnSession(
                    SessionError.COMMIT,
                    e,
                    retry,
                    attemptCount,
                ),
            )
            return false
        }

        if (session is Committable) {
            trackFlowEvent(flow, NFCVerificationProcessFinished("succeeded", "remote"))
        }
        trackFlowEvent(flow, NFCFinished("succeeded"))
        return true
    }

    /**
     * Decides whether skipping the read is offered after readTimes attempts, using the flow's
     * allowSkipReadingAfterAttempts.
     */
    private fun shouldSkipReading(readTimes: Int): Boolean {
        val allowSkipReadingAfterAttempts = ((readIDDataRepository.flow as? NFCFlowInterface))
            ?.allowSkipReadingAfterAttempts()
            ?: -1

        // -1, which is also used when the flow is not an NFC flow, never allows skipping, and 0
        // always allows it. Example: with a setting of 2, readTimes 2 gives false and 3 gives
        // true. Other negative settings allow skipping only when readTimes is greater than the
        // setting.
        return allowSkipReadingAfterAttempts != -1 && (
            allowSkipReadingAfterAttempts == 0 ||
                readTimes > allowSkipReadingAfterAttempts
            )
    }

    /**
     * Finishes NFC with what has been collected. It records USER_CANCELLED as the failure and
     * commits the session, then navigates on. If the commit fails, the retry runs this method
     * again.
     */
    private fun startReadNfcDocument(flow: Flow) {
        viewModelScope.launch {
            failureRepository.updateFailure(FailureReason.USER_CANCELLED, Screen.NFC_READ, attemptCount)
            if (commitSession(flow) { startReadNfcDocument(flow) }) {
                navigateAfterNfc()
            }
        }
    }

    /**
     * Leaves the NFC step backwards. Flows that are not scan flows are cancelled. Scan flows go
     * back to the earliest matching scan screen that is configured.
     */
    private fun navigateBackToViz() {
        readIDDataRepository.shouldPreventRemoveDocumentDialog = false
        val flow = readIDDataRepository.flow
        if (flow !is VIZFlowInterface) {
            navigateTo(NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED, false, attemptCount))
        } else {

            // Order matters: manual input comes first, then the result screen, then confirmation.
            // Only the plain scan fallback resets the collected data before going back.
            val fragmentClass = when {
                readIDDataRepository.isManualInputUsed -> {
                    fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ_MANUAL_INPUT)
                }
                flow.shouldShowVIZResult() -> {
                    fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ_RESULT)
                }
                flow.shouldShowVIZConfirmation() -> {
                    fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ_CONFIRMATION)
                }
                else -> {
                    readIDDataRepository.resetData(false, false)
                    fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ)
                }
            }
            if (fragmentClass != null) {
                navigateTo(NavigationRequest.BackToFragment(fragmentClass, attemptCount))
            }
        }
    }

    /**
     * Sends the three events that close a cancelled NFC step, in a fixed order.
     */
    private fun trackCancellation(flow: Flow) {
        trackFlowEvent(flow, NFCReadProcessFinished("cancelled"))
        trackFlowEvent(flow, NFCFinished("cancelled"))
        trackFlowEvent(flow, NFCProcessFinished())
    }

    private fun trackNfcFailure(flow: Flow, reason: String) {
        trackFlowEvent(flow, NFCReadProcessFinished("failed", reason))
        trackFlowEvent(flow, NFCFinished("failed"))
    }

    /**
     * Nothing is tracked when the flow or its tracker is null.
     */
    private fun trackFlowEvent(flow: Flow?, event: ReadIDEvent) {
        flow?.readIDTracker?.trackEvent(event)
    }

    /**
     * The index is the screen's position as the view uses it, through setNfcScreenIndex.
     */
    enum class NfcScreen(val index: Int) {
        ANIMATION(0),
        NFC_READ(1),
        ;

        companion object {
            /**
             * Any index without a match gives ANIMATION. For example, 5 returns ANIMATION.
             */
            fun fromIndex(index: Int) = NfcScreen.values().find { it.index == index } ?: ANIMATION
        }
    }

    /**
     * The whole screen state as one value. The error fields and readRequest act as one-time
     * signals that the view clears again through the reset methods.
     */
    data class UiState(
        val nfcScreen: NfcScreen = NfcScreen.ANIMATION,
        val processState: ProcessState,
        val isAnimationLoading: Boolean = false,
        val isReadRequestLoading: Boolean = false,
        val isCommittingSession: Boolean = false,
        val isCancellingNfcRead: Boolean = false,
        val chipSupportError: ChipSupportError? = null,
        val readRequest: MRTDReadRequest? = null,
        val nfcReadError: NfcReadError? = null,
    ) {
        /**
         * Computed from the four flags each time a UiState is built or copied, and not part of
         * equals. Example: only isCancellingNfcRead set still gives loading true.
         */
        val loading: Boolean =
            isAnimationLoading ||
                isReadRequestLoading ||
                isCommittingSession ||
                isCancellingNfcRead
    }

    /**
     * The skip flag is passed on from checkChipSupport's allowSkipReading.
     */
    sealed class ChipSupportError(val skipAllowed: Boolean) {
        class NoChipError(skipAllowed: Boolean) : ChipSupportError(skipAllowed)
        class UnsupportedChipError(skipAllowed: Boolean) : ChipSupportError(skipAllowed)
    }

    sealed class NfcReadError {
        class VizFallbackReadError(val allowVizFallback: Boolean) : NfcReadError()
        object WrongDocumentTypeError : NfcReadError()
    }

    /**
     * What the read area shows: idle after success, an error with a skip option, read progress, or
     * waiting for the chip with instruction text.
     */
    sealed class ProcessState {
        object IdleState : ProcessState()
        data class Error(
            val allowSkipReading: Boolean,
        ) : ProcessState()

        data class Reading(
            val progress: Int = 0,
            val totalLength: Int = 0,
            @StringRes val progressText: Int = 0,
        ) : ProcessState() {
            /**
             * Declared in the body, so it is the same for every Reading and is not part of its
             * equals or copy.
             */
            @StringRes
            val textRes = R.string.readid_hold_still
        }

        data class Waiting(
            @StringRes val instructionText: Int,
            val allowSkipReading: Boolean,
            val showCarousel: Boolean,
        ) : ProcessState()
    }

    /**
     * Publishes only when the value changes under equals. ChipSupportError and
     * VizFallbackReadError are plain classes, so a new instance of either always counts as a
     * change.
     */
    private fun setUiState(newState: UiState) {
        if (mutableUiState.value != newState) {
            mutableUiState.value = newState
        }
    }

    fun resetChipSupportState() {
        setUiState(getCurrentUiState().copy(chipSupportError = null))
    }

    fun resetReadRequest() {
        setUiState(getCurrentUiState().copy(readRequest = null))
    }

    fun resetNfcReadState() {
        setUiState(getCurrentUiState().copy(nfcReadError = null))
    }

    /**
     * Uses a default state if LiveData holds no value yet; that default starts on the animation
     * screen.
     */
    private fun getCurrentUiState() = mutableUiState.value ?: UiState(
        processState = createWaitingState(R.string.readid_waiting_for_chip),
    )

    /**
     * Each Waiting state reads attemptCount and the flow when it is created, so whether skipping
     * is offered follows the current count.
     */
    private fun createWaitingState(
        @StringRes instructionText: Int = R.string.readid_waiting_for_chip,
    ) = ProcessState.Waiting(
        instructionText,
        shouldSkipReading(attemptCount),
        showInstructionCarousel,
    )

    private fun NfcResult.NfcProgress.toReadingState() = ProcessState.Reading(
        progress,
        totalLength,
        progressText,
    )

    /**
     * Loads the device and document chip locations for the animation once. It runs only when there
     * is a flow and either instructions or the carousel are shown.
     */
    private fun loadAnimationData(readIDSession: ReadIDSession) {
        if (mutableState.value != null) return

        val flow = readIDDataRepository.flow ?: return
        if (!showInstructions && !showInstructionCarousel) return

        viewModelScope.launch {
            setUiState(getCurrentUiState().copy(isAnimationLoading = true))
            // Both lookups start at once as async children of viewModelScope. Both are awaited
            // before the data is published.
            val deviceNfcLocation = async { nfcInfoRepository.getDeviceNFCLocation(readIDSession) }
            val documentNfcLocation = async {
                nfcInfoRepository.getDocumentNFCLocation(readIDSession, readIDDataRepository.documentInfo)
            }
            mutableState.value = NFCAnimationViewData(
                flow.uiResources,
                readIDDataRepository.internalDocumentType,
                deviceNfcLocation.await(),
                documentNfcLocation.await(),
            )
            // The animation loading flag is cleared only after the data is published, so the
            // combined loading flag stays on while the lookups run.
            setUiState(getCurrentUiState().copy(isAnimationLoading = false))
        }
    }
}
