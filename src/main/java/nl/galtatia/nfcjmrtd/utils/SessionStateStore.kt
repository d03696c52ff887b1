/*
 * Keeps per-session NFC reading state in one NfcState object held under the key "NFCState" in a
 * ReadIDSession. Reads fetch that object, or a fresh empty one when nothing of that type is
 * stored. Writes go through updateState, which mutates the object and stores it back, so reads
 * alone never persist anything.
 */
package nl.galtatia.nfcjmrtd.utils

import java.io.Serializable
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import org.jmrtd.AccessKeySpec

/* Store NFC state variables in a ReadIDSession */
object SessionStateStore {
    private fun getNfcState(readIDSession: ReadIDSession): NfcState {
        return when (val nfcState = ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "NFCState")) {
            is NfcState -> nfcState
            else -> NfcState()
        }
    }

    fun setAccessControlResult(readIDSession: ReadIDSession, type: AccessControlType, accessControlStatus: AccessControlStatus, readerStatus: ReaderStatus) {
        // Results are keyed by type, so a later result for the same type replaces the earlier one.
        updateState(readIDSession) { nfcState ->
            nfcState.results[type] = AccessControlResult(type, accessControlStatus, readerStatus)
        }
    }

    fun getState(readIDSession: ReadIDSession): Int {
        return getNfcState(readIDSession).state
    }

    fun getExtra(readIDSession: ReadIDSession): Serializable? {
        return getNfcState(readIDSession).extra
    }

    fun reset(readIDSession: ReadIDSession) {
        // Clears no field and only bumps the state counter that callers read through getState.
        updateState(readIDSession) { nfcState -> nfcState.state++ }
    }

    fun getRetries(readIDSession: ReadIDSession): Int {
        // Counts this call before reading, so the first call on a session returns 1.
        updateState(readIDSession) { nfcState -> nfcState.retries++ }
        return getNfcState(readIDSession).retries
    }

    fun hasFailedAccessControl(readIDSession: ReadIDSession): Boolean = getNfcState(readIDSession)
        .results
        .values
        .any { o ->
                val result = o as AccessControlResult?
                isFailed(result)
            }


    fun getAccessKey(readIDSession: ReadIDSession): AccessKeySpec? {
        return getNfcState(readIDSession).accessKey
    }

    fun setAccessKey(accessKey: AccessKeySpec, readIDSession: ReadIDSession) {
        updateState(readIDSession) { nfcState -> nfcState.accessKey = accessKey }
    }

    fun setExtra(readIDSession: ReadIDSession, serializable: Serializable?) {
        updateState(readIDSession) { nfcState -> nfcState.extra = serializable }
    }

    private fun updateState(session: ReadIDSession, function: (NfcState) -> Unit) {
        val nfcState = getNfcState(session)
        function.invoke(nfcState)
        ReadIDSessionInternalStateProxy.setInternalState(session, "NFCState", nfcState)
    }

    /**
     * A null result and PRESENT_SUCCEEDED count as passed, and PRESENT_FAILED counts as failed
     * unless the reason is INSUFFICIENT_CREDENTIALS. Any other verdict, or that excused case,
     * fails only on a fatal reader status caused by not selecting the applet.
     */
    private fun isFailed(result: AccessControlResult?): Boolean {
        if (result == null) return false

        val verdict = result.verdict
        val reasonCode = result.reasonCode

        if (AccessControlStatus.Verdict.PRESENT_SUCCEEDED == verdict) return false

        if (AccessControlStatus.Verdict.PRESENT_FAILED == verdict && AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS != reasonCode) return true

        //A fatal failure to select the applet also counts as failed access control
        val readerStatus = result.readerStatus
        return ReaderStatus.FAILED_FATAL == readerStatus && ReaderStatus.ReasonCode.COULD_NOT_SELECT_AID == readerStatus.getReason()
    }

    private class NfcState : Serializable {
        var state: Int = 0
        var accessKey: AccessKeySpec? = null
        var extra: Serializable? = null
        var retries: Int = 0
        /**
         * Keys are AccessControlType values and values are AccessControlResult objects, as written
         * by setAccessControlResult.
         */
        val results = HashMap<Any, Any>()
    }
}
