/*
 * Collects the verdict, reason code, tried key and protocol result for each of BAC, PACE and
 * EAC-TA, plus the credential types used, and hands them all to one AccessControlStatus
 * constructor in build(). A builder can start empty, with every verdict UNKNOWN and everything
 * else null, or start from an existing status. The with* setters lock the builder's own monitor
 * and return it for chaining. The getters, the is* checks and build() read the fields without that
 * lock.
 */
package nl.galtatia.mrtd;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import nl.galtatia.euedl.service.BAPKeySpec;
import nl.galtatia.mrtd.readermodel.AccessControlStatus;
import nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode;
import nl.galtatia.mrtd.readermodel.AccessControlStatus.Verdict;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.BACKeySpec;
import org.jmrtd.PACEKeySpec;
import org.jmrtd.PassportService;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

public class AccessControlStatusBuilder {
    private static final Logger log = Logger.getLogger("nl.galtatia.mrtd");

    private ReasonCode bacReason;
    private ReasonCode paceReason;
    private ReasonCode eactaReason;
    private Verdict bacVerdict;
    private Verdict paceVerdict;
    private Verdict eactaVerdict;
    private AccessKeySpec bacKeySpec;
    private AccessKeySpec paceKeySpec;
    private BACResult bacResult;
    private PACEInfo paceInfo;
    private PACEResult paceResult;
    private EACTAResult eactaResult;
    private List credentialTypes;

    /**
     * Maps a key to a one-element credential list. A null key gives NONE. A key whose algorithm
     * name is "BAP", or any BAPKeySpec, gives BAP; that test runs before the BAC test. A PACE key
     * gives BAC for the MRZ reference and CAN for the CAN reference. Anything else is logged and
     * gives UNKNOWN.
     */
    private static List credentialTypesFor(AccessKeySpec accessKey) {
        if (accessKey == null) {
            return Collections
                    .singletonList(AccessControlStatus.AccessCredentialType.NONE);
        } else if ("BAP".equals(accessKey.getAlgorithm()) || accessKey instanceof BAPKeySpec) {
            return Collections
                    .singletonList(AccessControlStatus.AccessCredentialType.BAP);
        } else if ("BAC".equals(accessKey.getAlgorithm()) || accessKey instanceof BACKeySpec) {
            return Collections
                    .singletonList(AccessControlStatus.AccessCredentialType.BAC);
        } else if (accessKey instanceof PACEKeySpec) {
            // The key reference is a byte, compared as is against the PassportService reference
            // constants.
            byte keyReference = ((PACEKeySpec) accessKey).getKeyReference();
            // PACE key reference 1 is the MRZ, 2 is the CAN
            if (keyReference == PassportService.MRZ_PACE_KEY_REFERENCE) {
                return Collections
                        .singletonList(AccessControlStatus.AccessCredentialType.BAC);
            } else if (keyReference == PassportService.CAN_PACE_KEY_REFERENCE) {
                return Collections
                        .singletonList(AccessControlStatus.AccessCredentialType.CAN);
            }
        }

        // Only a non-null key reaches this line, because null returns early. That includes a
        // PACEKeySpec whose reference is neither MRZ nor CAN.
        log.warning("Not able to determine credential type for " + accessKey.getAlgorithm());
        return Collections
                .singletonList(AccessControlStatus.AccessCredentialType.UNKNOWN);
    }

    /**
     * Starting every verdict at UNKNOWN lets the is* methods call Verdict methods on a fresh
     * builder without hitting a null.
     */
    public AccessControlStatusBuilder() {
        bacVerdict = Verdict.UNKNOWN;
        paceVerdict = Verdict.UNKNOWN;
        eactaVerdict = Verdict.UNKNOWN;
    }

    /**
     * Calls this() first, then overwrites every field with the status's values. The UNKNOWN
     * defaults survive only where the status supplies them.
     */
    public AccessControlStatusBuilder(AccessControlStatus accessControlStatus) {
        this();

        bacVerdict = accessControlStatus.getBAC();
        paceVerdict = accessControlStatus.getPACE();
        eactaVerdict = accessControlStatus.getEACTA();

        bacReason = accessControlStatus.getBACReason();
        paceReason = accessControlStatus.getPACEReason();
        eactaReason = accessControlStatus.getEACTAReason();

        bacKeySpec = accessControlStatus.getTriedBACEntry();
        paceKeySpec = accessControlStatus.getTriedPACEKey();

        bacResult = accessControlStatus.getBACResult();
        paceInfo = accessControlStatus.getPACEInfo();
        paceResult = accessControlStatus.getPACEResult();
        eactaResult = accessControlStatus.getEACTAResult();

        // Credential types are taken from the status as they are, not derived again from the tried
        // keys.
        credentialTypes = accessControlStatus.getCredentialTypesUsed();
    }

    /**
     * The arguments go in the order PACE group, BAC group, EAC-TA group, then credential types.
     * This differs from the field order, so it must follow the AccessControlStatus constructor
     * signature.
     */
    public AccessControlStatus build() {
        return new AccessControlStatus(paceVerdict, paceReason, paceKeySpec, paceInfo, paceResult, bacVerdict, bacReason, bacKeySpec, bacResult, eactaVerdict, eactaReason, eactaResult, credentialTypes);
    }

    public Verdict getBAC() {
        return bacVerdict;
    }

    public BACResult getBACResult() {
        return bacResult;
    }

    public Verdict getEACTA() {
        return eactaVerdict;
    }

    public EACTAResult getEACTAResult() {
        return eactaResult;
    }

    public Verdict getPACE() {
        return paceVerdict;
    }

    public PACEResult getPACEResult() {
        return paceResult;
    }

    /**
     * Each is* method delegates to its Verdict and throws if a with* call has set that verdict to
     * null.
     */
    public boolean isBACPresent() {
        return bacVerdict.isPresent();
    }

    public boolean isBACSucceeded() {
        return bacVerdict.isSucceeded();
    }

    public boolean isEACTAPresent() {
        return eactaVerdict.isPresent();
    }

    public boolean isEACTASucceeded() {
        return eactaVerdict.isSucceeded();
    }

    public boolean isPACEPresent() {
        return paceVerdict.isPresent();
    }

    public boolean isPACESucceeded() {
        return paceVerdict.isSucceeded();
    }

    /**
     * Replaces only the credential types, using credentialTypesFor. The key itself is not stored
     * in either key-spec field.
     */
    public AccessControlStatusBuilder withAccessKey(AccessKeySpec accessKeySpec) {
        synchronized(this) {
            credentialTypes = credentialTypesFor(accessKeySpec);

            return this;
        }
    }

    /**
     * Replaces all four BAC fields in one locked block, so two concurrent withBAC calls cannot
     * leave a mix of their values. A null argument clears its field.
     */
    public AccessControlStatusBuilder withBAC(Verdict verdict, ReasonCode reason, AccessKeySpec accessKeySpec, BACResult bacResult) {
        synchronized(this) {
            this.bacVerdict = verdict;
            this.bacReason = reason;
            this.bacKeySpec = accessKeySpec;
            this.bacResult = bacResult;

            return this;
        }
    }

    /**
     * Same pattern for EAC-TA. No key spec is stored because TA takes none here.
     */
    public AccessControlStatusBuilder withEACTA(Verdict verdict, ReasonCode reason, EACTAResult eactaResult) {
        synchronized(this) {
            this.eactaVerdict = verdict;
            this.eactaReason = reason;
            this.eactaResult = eactaResult;

            return this;
        }
    }

    /**
     * Same pattern for PACE, which also records the PACEInfo that was chosen.
     */
    public AccessControlStatusBuilder withPACE(Verdict verdict, ReasonCode reason, AccessKeySpec accessKeySpec, PACEInfo paceInfo, PACEResult result) {
        synchronized(this) {
            this.paceVerdict = verdict;
            this.paceReason = reason;
            this.paceKeySpec = accessKeySpec;
            this.paceInfo = paceInfo;
            this.paceResult = result;

            return this;
        }
    }
}
