/*
 * Holds one run of the screens in a process-wide object: the flow, its failure, what is known of
 * the document, the results by class, the document types still in question, capture flags and the
 * read session. Screens write it while the activity runs and the caller reads it afterwards.
 * resetData empties what one document produced and keeps the flow and session, while clear empties
 * it all. Two snapshots of the session's read data let a later read be undone, and they are
 * dropped whenever a different session is set.
 */
package com.pelmelin.core

import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.results.BaseResult
import com.pelmelin.core.results.Failure
import nl.galtatia.mrtd.model.ConsolidatedIdentityData
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * The state of the current run, kept in memory across its screens and read by the caller after
 * the activity has finished.
 */
internal object ReadIDData {

    /**
     * What a read puts into a session; restoring puts it back into the session held then.
     */
    private class SessionState(session: ReadIDSession) {
        /**
         * Captures the three properties as the session holds them now; applyTo writes all three
         * back, nulls included, so a property empty at the snapshot is emptied again.
         */
        private val nfcSession: NFCSession? = session.nfcSession
        private val documentContent: DocumentContent? = session.documentContent
        private val consolidatedIdentityData: ConsolidatedIdentityData? = session.consolidatedIdentityData

        fun applyTo(session: ReadIDSession) {
            session.nfcSession = nfcSession
            session.documentContent = documentContent
            session.consolidatedIdentityData = consolidatedIdentityData
        }
    }

    private var flow: Flow? = null
    private var failure: Failure? = null
    private var documentInfo: DocumentInfo? = null
    private var nfcAccessKey: NFCAccessKey? = null
    private var readIDSession: ReadIDSession? = null
    /**
     * Keyed by each result's runtime class, so a second result of the same class replaces the
     * first, and getResult finds a result only under its exact class, not a superclass.
     */
    private val results = mutableMapOf<Class<out BaseResult>, BaseResult>()
    private var internalDocumentType: InternalDocumentType? = null
    private var internalDocumentTypes: MutableList<InternalDocumentType> = mutableListOf()
    /**
     * The flow's allowed types; resetData keeps them unless asked not to, and
     * resetInternalDocumentTypes copies them into the candidates.
     */
    private var selectedInternalDocumentTypes: List<InternalDocumentType> = emptyList()
    private var lastPageType: PageType? = null
    private var preventRemoveDocumentDialog = false
    private var hasBothVizPages = false
    private var fallbackRequired = false
    private var manualInputUsed = false
    private var qrCodeRequired = false
    private var firstSessionState: SessionState? = null
    private var lastSessionState: SessionState? = null

    fun getFlow(): Flow? = flow

    fun setFlow(flow: Flow?) {
        this.flow = flow
    }

    fun getFailure(): Failure? = failure

    fun setFailure(failure: Failure?) {
        this.failure = failure
    }

    fun getDocumentInfo(): DocumentInfo? = documentInfo

    fun setDocumentInfo(documentInfo: DocumentInfo?) {
        this.documentInfo = documentInfo
    }

    fun getNFCAccessKey(): NFCAccessKey? = nfcAccessKey

    fun setNFCAccessKey(nfcAccessKey: NFCAccessKey?) {
        this.nfcAccessKey = nfcAccessKey
    }

    fun getReadIDSession(): ReadIDSession? = readIDSession

    /**
     * A new session drops the snapshots taken of the one before.
     */
    fun setReadIDSession(readIDSession: ReadIDSession?) {
        // Compared by identity: setting the same session object again keeps the snapshots, while
        // any other value, null included, drops them, so one session's state is never restored
        // into another.
        if (readIDSession !== this.readIDSession) {
            firstSessionState = null
            lastSessionState = null
        }
        this.readIDSession = readIDSession
    }

    fun <T : BaseResult> getResult(type: Class<T>): T? = results[type]?.let { type.cast(it) }

    fun setResult(result: BaseResult) {
        results[result.javaClass] = result
    }

    /**
     * The type chosen last, else the first candidate, else a passport.
     */
    fun getInternalDocumentType(): InternalDocumentType =
        internalDocumentType ?: internalDocumentTypes.firstOrNull() ?: InternalDocumentType.PASSPORT

    fun setInternalDocumentType(internalDocumentType: InternalDocumentType) {
        this.internalDocumentType = internalDocumentType
    }

    fun getInternalDocumentTypes(): List<InternalDocumentType> = internalDocumentTypes

    fun setInternalDocumentTypes(internalDocumentTypes: MutableList<InternalDocumentType>) {
        // The list itself is kept, not a copy, so later changes the caller makes to it show here.
        this.internalDocumentTypes = internalDocumentTypes
    }

    /**
     * The types the flow allows; resetInternalDocumentTypes starts over from them.
     */
    fun setSelectedInternalDocumentTypes(selectedInternalDocumentTypes: List<InternalDocumentType>) {
        this.selectedInternalDocumentTypes = selectedInternalDocumentTypes
    }

    fun resetInternalDocumentTypes() {
        internalDocumentType = null
        // A fresh copy, so narrowing the candidates leaves the allowed list intact. With no
        // allowed types the candidates are empty and getInternalDocumentType falls back to a
        // passport.
        internalDocumentTypes = selectedInternalDocumentTypes.toMutableList()
    }

    fun getLastPageType(): PageType? = lastPageType

    fun setLastPageType(pageType: PageType?) {
        lastPageType = pageType
    }

    fun shouldPreventRemoveDocumentDialog(): Boolean = preventRemoveDocumentDialog

    fun setShouldPreventRemoveDocumentDialog(shouldPreventRemoveDocumentDialog: Boolean) {
        preventRemoveDocumentDialog = shouldPreventRemoveDocumentDialog
    }

    fun getHasBothVizPages(): Boolean = hasBothVizPages

    fun setHasBothVizPages(hasBothVizPages: Boolean) {
        this.hasBothVizPages = hasBothVizPages
    }

    fun isFallbackRequired(): Boolean = fallbackRequired

    fun setFallbackRequired(fallbackRequired: Boolean) {
        this.fallbackRequired = fallbackRequired
    }

    fun isManualInputUsed(): Boolean = manualInputUsed

    fun setManualInputUsed(manualInputUsed: Boolean) {
        this.manualInputUsed = manualInputUsed
    }

    fun isQRCodeRequired(): Boolean = qrCodeRequired

    fun setQRCodeRequired(qrCodeRequired: Boolean) {
        this.qrCodeRequired = qrCodeRequired
    }

    /**
     * Drops what the document's scans and reads gave: results, access data, page and input
     * flags, and the chosen document type. The flow and the session stay.
     */
    fun resetData(clearFailure: Boolean, clearSelectedInternalDocumentTypes: Boolean) {
        results.clear()
        nfcAccessKey = null
        documentInfo = null
        lastPageType = null
        hasBothVizPages = false
        fallbackRequired = false
        manualInputUsed = false
        qrCodeRequired = false
        if (clearFailure) failure = null
        if (clearSelectedInternalDocumentTypes) selectedInternalDocumentTypes = emptyList()
        // Runs after the optional clear: with clearSelectedInternalDocumentTypes true the
        // candidates end up empty, otherwise they return to the allowed types.
        resetInternalDocumentTypes()
    }

    /**
     * The first call keeps the first state; every call replaces the last one.
     */
    fun saveReadIDSessionState() {
        // Without a session nothing is saved and earlier snapshots stay.
        val session = readIDSession ?: return
        val state = SessionState(session)
        // Saves A, B and C of one session keep A as the first state and C as the last.
        if (firstSessionState == null) firstSessionState = state
        lastSessionState = state
    }

    /**
     * Does nothing without a session or when the chosen snapshot was never taken; the snapshots
     * remain, so a restore can be repeated.
     */
    fun restoreReadIDSessionState(restoreToFirstState: Boolean) {
        val session = readIDSession ?: return
        (if (restoreToFirstState) firstSessionState else lastSessionState)?.applyTo(session)
    }

    /**
     * Forgets the run entirely, flow included.
     */
    fun clear() {
        resetData(clearFailure = true, clearSelectedInternalDocumentTypes = true)
        flow = null
        // Goes through the setter, not the field, so a held session's snapshots are dropped with
        // it.
        setReadIDSession(null)
        // The one flag resetData keeps, so only clear resets it.
        preventRemoveDocumentDialog = false
    }
}
