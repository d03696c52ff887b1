/*
 * Records the access control outcome of one read: a verdict and reason for each of PACE, BAC and
 * EAC-TA, the key tried and the protocol result for each, and the credential types used. Every
 * field is final and set once by the constructor. The nested Verdict enum groups its values into
 * present and succeeded, and the is*Present and is*Succeeded methods apply those groups to the
 * stored verdicts, treating a null verdict as neither.
 */
package nl.galtatia.mrtd.model;

import java.util.List;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

/**
 * The outcome of PACE, BAC (or BAP) and EAC-TA for one read, as collected by
 * AccessControlStatusBuilder.
 */
public class AccessControlStatus {
    /**
     * UNKNOWN and NOT_PRESENT count as not present. PRESENT_NOT_PERFORMED counts as present but
     * not succeeded.
     */
    public enum Verdict {
        UNKNOWN,
        NOT_PRESENT,
        PRESENT_NOT_PERFORMED,
        PRESENT_FAILED,
        PRESENT_SUCCEEDED;

        public boolean isPresent() {
            return this == PRESENT_NOT_PERFORMED || this == PRESENT_FAILED || this == PRESENT_SUCCEEDED;
        }

        public boolean isSucceeded() {
            return this == PRESENT_SUCCEEDED;
        }
    }

    public enum ReasonCode {
        UNKNOWN,
        SUCCEEDED,
        PRESENCE_DETECTED,
        NOT_SUPPORTED,
        UNEXPECTED_EXCEPTION_FAILURE,
        UNSUPPORTED_KEY_TYPE_FAILURE,
        READ_ERROR_CONFIG_FAILURE,
        USING_ALTERNATIVE_CONTROL,
        INSUFFICIENT_CREDENTIALS
    }

    public enum AccessCredentialType {
        NONE,
        UNKNOWN,
        BAC,
        BAP,
        CAN
    }

    private final Verdict pace;
    private final ReasonCode paceReason;
    private final AccessKeySpec triedPACEKey;
    private final PACEInfo paceInfo;
    private final PACEResult paceResult;
    private final Verdict bac;
    private final ReasonCode bacReason;
    private final AccessKeySpec triedBACEntry;
    private final BACResult bacResult;
    private final Verdict eacta;
    private final ReasonCode eactaReason;
    private final EACTAResult eactaResult;
    /**
     * Stored as passed, so later changes the caller makes to the list show through the getter.
     */
    private final List<AccessCredentialType> credentialTypesUsed;

    /**
     * No argument is checked, so any may be null.
     */
    public AccessControlStatus(Verdict pace, ReasonCode paceReason, AccessKeySpec triedPACEKey, PACEInfo paceInfo, PACEResult paceResult, Verdict bac, ReasonCode bacReason, AccessKeySpec triedBACEntry, BACResult bacResult, Verdict eacta, ReasonCode eactaReason, EACTAResult eactaResult, List<AccessCredentialType> credentialTypesUsed) {
        this.pace = pace;
        this.paceReason = paceReason;
        this.triedPACEKey = triedPACEKey;
        this.paceInfo = paceInfo;
        this.paceResult = paceResult;
        this.bac = bac;
        this.bacReason = bacReason;
        this.triedBACEntry = triedBACEntry;
        this.bacResult = bacResult;
        this.eacta = eacta;
        this.eactaReason = eactaReason;
        this.eactaResult = eactaResult;
        this.credentialTypesUsed = credentialTypesUsed;
    }

    public Verdict getPACE() {
        return pace;
    }

    public ReasonCode getPACEReason() {
        return paceReason;
    }

    public AccessKeySpec getTriedPACEKey() {
        return triedPACEKey;
    }

    public PACEInfo getPACEInfo() {
        return paceInfo;
    }

    public PACEResult getPACEResult() {
        return paceResult;
    }

    public Verdict getBAC() {
        return bac;
    }

    public ReasonCode getBACReason() {
        return bacReason;
    }

    public AccessKeySpec getTriedBACEntry() {
        return triedBACEntry;
    }

    public BACResult getBACResult() {
        return bacResult;
    }

    public Verdict getEACTA() {
        return eacta;
    }

    public ReasonCode getEACTAReason() {
        return eactaReason;
    }

    public EACTAResult getEACTAResult() {
        return eactaResult;
    }

    public List<AccessCredentialType> getCredentialTypesUsed() {
        return credentialTypesUsed;
    }

    /**
     * False for a null verdict as well as for UNKNOWN and NOT_PRESENT.
     */
    public boolean isBACPresent() {
        return bac != null && bac.isPresent();
    }

    public boolean isPACEPresent() {
        return pace != null && pace.isPresent();
    }

    /**
     * Only PRESENT_SUCCEEDED counts; PRESENT_FAILED and PRESENT_NOT_PERFORMED give false.
     */
    public boolean isPACESucceeded() {
        return pace != null && pace.isSucceeded();
    }

    public boolean isBACSucceeded() {
        return bac != null && bac.isSucceeded();
    }
}
