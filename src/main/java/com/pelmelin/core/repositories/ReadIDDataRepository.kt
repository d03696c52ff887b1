/*
 * Exposes the shared state held by ReadIDData as instance properties and methods, each of which
 * delegates straight to ReadIDData without keeping a copy of its own. Every instance reads and
 * writes the same ReadIDData state, so separate repositories see each other's changes at once. One
 * getter adds its own logic: the remove-document dialog flag also reads true whenever the current
 * flow is not an NFC flow. Session state can be saved and later restored to either the first or
 * the last saved state.
 */
package com.pelmelin.core.repositories

import com.pelmelin.core.ReadIDData
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.results.BaseResult
import com.pelmelin.core.results.Failure

import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Abstraction around [ReadIDData].
 */
class ReadIDDataRepository {
    val documentInfo: DocumentInfo?
        get() = ReadIDData.getDocumentInfo()

    var failure: Failure?
        get() = ReadIDData.getFailure()
        set(failure) = ReadIDData.setFailure(failure)

    val flow: Flow?
        get() = ReadIDData.getFlow()

    val internalDocumentType: InternalDocumentType
        get() = ReadIDData.getInternalDocumentType()

    fun getInternalDocumentTypes(): List<InternalDocumentType> {
        return ReadIDData.getInternalDocumentTypes()
    }

    fun getLastPageType(): PageType? {
        return ReadIDData.getLastPageType()
    }

    val nfcAccessKey: NFCAccessKey?
        get() = ReadIDData.getNFCAccessKey()

    var readIDSession: ReadIDSession?
        get() = ReadIDData.getReadIDSession()
        set(readIDSession) = ReadIDData.setReadIDSession(readIDSession)

    /**
     * The class token selects which stored result ReadIDData returns, typed as T.
     */
    fun <T : BaseResult> getResult(type: Class<T>): T? {
        // No need to cast result, the generics make sure we get the correct type back
        return ReadIDData.getResult(type)
    }

    /**
     * Reads true when the stored flag is set or when the flow is not an NFCFlowInterface, and a
     * null flow counts as not one. For example, a stored false with a null flow still yields true,
     * so setting false changes nothing outside an NFC flow.
     */
    var shouldPreventRemoveDocumentDialog: Boolean
        // If it is *outside* an NFC flow, then prevent this dialog
        get() = ReadIDData.shouldPreventRemoveDocumentDialog() || ReadIDData.getFlow() !is NFCFlowInterface
        set(shouldPreventRemoveDocumentDialog) = ReadIDData.setShouldPreventRemoveDocumentDialog(shouldPreventRemoveDocumentDialog)

    fun hasBothVizPages(): Boolean {
        return ReadIDData.getHasBothVizPages()
    }

    fun isFallbackRequired(): Boolean {
        return ReadIDData.isFallbackRequired()
    }

    val isManualInputUsed: Boolean
        get() = ReadIDData.isManualInputUsed()

    fun isQRCodeRequired(): Boolean {
        return ReadIDData.isQRCodeRequired()
    }

    /**
     * The two flags decide whether the failure and the selected document types are also cleared by
     * this reset.
     */
    fun resetData(clearFailure: Boolean, clearSelectedInternalDocumentTypes: Boolean) {
        ReadIDData.resetData(clearFailure, clearSelectedInternalDocumentTypes)
    }

    fun resetInternalDocumentTypes() {
        ReadIDData.resetInternalDocumentTypes()
    }

    /**
     * @param restoreToFirstState True will indicate the *first* state of the session,
     * if false the *last* state of the session will be used.
     */
    fun restoreSessionState(restoreToFirstState: Boolean = false) {
        ReadIDData.restoreReadIDSessionState(restoreToFirstState)
    }

    /**
     * Saves the session state for restoring later.
     */
    fun saveSessionState() {
        // restoreSessionState relies on a state saved here earlier.
        ReadIDData.saveReadIDSessionState()
    }

    fun setInternalDocumentType(internalDocumentType: InternalDocumentType) {
        ReadIDData.setInternalDocumentType(internalDocumentType)
    }

    fun setInternalDocumentTypes(internalDocumentTypes: List<InternalDocumentType>) {
        // A mutable copy is stored, so later changes to the caller's list do not reach the stored
        // list.
        ReadIDData.setInternalDocumentTypes(internalDocumentTypes.toMutableList())
    }

    fun setLastPageType(pageType: PageType?) {
        ReadIDData.setLastPageType(pageType)
    }

    /**
     * Both values are written on every call, so a caller changing only one must pass the other's
     * current value.
     */
    fun setNfcAccessData(nfcAccessKey: NFCAccessKey?, documentInfo: DocumentInfo?) {
        ReadIDData.setNFCAccessKey(nfcAccessKey)
        ReadIDData.setDocumentInfo(documentInfo)
    }

    fun setResult(result: BaseResult) {
        ReadIDData.setResult(result)
    }

    fun setSelectedInternalDocumentTypes(selectedInternalDocumentTypes: List<InternalDocumentType>) {
        ReadIDData.setSelectedInternalDocumentTypes(selectedInternalDocumentTypes)
    }

    fun setHasBothVizPages(hasBothVizPages: Boolean) {
        ReadIDData.setHasBothVizPages(hasBothVizPages)
    }

    /**
     * Shares its backing value with isFallbackRequired(), and this setter is the only way this
     * class offers to change it.
     */
    var fallbackRequired: Boolean
        get() = ReadIDData.isFallbackRequired()
        set(fallbackRequired) = ReadIDData.setFallbackRequired(fallbackRequired)

    fun setManualInputUsed(manualInputUsed: Boolean) {
        ReadIDData.setManualInputUsed(manualInputUsed)
    }

    fun setQRCodeRequired(qrCodeRequired: Boolean) {
        ReadIDData.setQRCodeRequired(qrCodeRequired)
    }
}
