/*
 * Narrows a full AccessControlStatus down to the verdict and reason code of one access control
 * type. It keeps the reader status beside them so the result can be stored in a serializable
 * session. The public constructor picks both values through the companion helpers, and the private
 * one takes them ready-made.
 */
package nl.galtatia.nfcjmrtd.utils

import java.io.Serializable
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlType

class AccessControlResult private constructor(private val accessType: AccessControlType, val verdict: AccessControlStatus.Verdict, val reasonCode: AccessControlStatus.ReasonCode, val readerStatus: ReaderStatus) : Serializable {
    constructor(type: AccessControlType, accessControlStatus: AccessControlStatus, readerStatus: ReaderStatus) : this(type, verdictFor(type, accessControlStatus), reasonFor(type, accessControlStatus), readerStatus)

    companion object {
        // BAC and BAP share the BAC reason. Any other type, or a null reason from the status,
        // yields ReasonCode.UNKNOWN.
        private fun reasonFor(type: AccessControlType, accessControlStatus: AccessControlStatus): AccessControlStatus.ReasonCode
            = when (type) {
                AccessControlType.BAC, AccessControlType.BAP -> accessControlStatus.bacReason
                AccessControlType.PACE -> accessControlStatus.paceReason
                AccessControlType.TA -> accessControlStatus.eactaReason
                AccessControlType.UNKNOWN -> AccessControlStatus.ReasonCode.UNKNOWN
                else -> AccessControlStatus.ReasonCode.UNKNOWN
            } ?: AccessControlStatus.ReasonCode.UNKNOWN

        // Uses the same type-to-field mapping as reasonFor, so the verdict and the reason code
        // always come from the same protocol.
        private fun verdictFor(type: AccessControlType, accessControlStatus: AccessControlStatus): AccessControlStatus.Verdict
                = when (type) {
            AccessControlType.BAC, AccessControlType.BAP -> accessControlStatus.bac
            AccessControlType.PACE -> accessControlStatus.pace
            AccessControlType.TA -> accessControlStatus.eacta
            AccessControlType.UNKNOWN -> AccessControlStatus.Verdict.UNKNOWN
            else -> AccessControlStatus.Verdict.UNKNOWN
        }
    }
}
