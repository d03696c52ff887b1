/*
 * Immutable record of every verification outcome for one read. Each check is stored as a Verdict
 * and ReasonCode pair with its evidence: per-key hash results, the certificate chain, the active
 * and chip authentication results, and two non-match alert keys. Values enter once through the
 * constructor and are only read back through getters. The isXPresent helpers turn a null verdict
 * into false; HT, DS and NMA have no helper, so their getters need a null check.
 */
package nl.galtatia.mrtd.model;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

/**
 * The outcome of each verification of a read: data group hashes (HT), the document signer's
 * signature (DS), the certificate chain to a CSCA (CS), active authentication (AA), chip
 * authentication (EACCA) and the non-match alert (NMA).
 */
public class VerificationStatus {
    /**
     * Five states. isPresent is true only for the three PRESENT_ values, so UNKNOWN and
     * NOT_PRESENT both read as absent. For example, PRESENT_FAILED.isPresent() is true while
     * PRESENT_FAILED.isSucceeded() is false.
     */
    public enum Verdict {
        NOT_PRESENT,
        PRESENT_FAILED,
        PRESENT_NOT_CHECKED,
        PRESENT_SUCCEEDED,
        UNKNOWN;

        public boolean isPresent() {
            return this == PRESENT_FAILED || this == PRESENT_NOT_CHECKED || this == PRESENT_SUCCEEDED;
        }

        public boolean isSucceeded() {
            return this == PRESENT_SUCCEEDED;
        }
    }

    /**
     * One reason type is shared by all checks, so the type system does not stop a code being
     * stored against the wrong check. The field a code sits in decides which check it explains.
     */
    public enum ReasonCode {
        ALL_HASHES_MATCH,
        CERTIFICATE_EXPIRED,
        COULD_NOT_BUILD_CHAIN_FAILURE,
        FOUND_A_CHAIN_SUCCEEDED,
        HASH_MISMATCH_FAILURE,
        NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE,
        NO_VERIFIER,
        NON_MATCH_ALERT,
        NOT_SUPPORTED,
        PRESENCE_DETECTED,
        READ_ERROR_CONFIGURATION_FAILURE,
        READ_ERROR_SOD_FAILURE,
        SIGNATURE_CHECKED,
        SIGNATURE_FAILURE,
        STORED_HASH_NOT_FOUND_FAILURE,
        SUCCEEDED,
        UNEXPECTED_EXCEPTION_FAILURE,
        UNKNOWN,
        UNSUPPORTED_DIGEST_ALGORITHM_FAILURE,
        UNSUPPORTED_KEY_TYPE_FAILURE,
        UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE
    }

    private final Verdict ht;
    private final ReasonCode htReason;
    /**
     * Maps an Integer key to a stored and computed hash pair. The map reference is kept as given,
     * so the final field fixes only the reference and caller changes to the map show through.
     */
    private final Map<Integer, HashMatchResult> hashResults;
    private final Verdict ds;
    private final ReasonCode dsReason;
    private final Verdict cs;
    private final ReasonCode csReason;
    /**
     * Kept by reference like the hash map; the list contents can still change from outside.
     */
    private final List<Certificate> certificateChain;
    private final Verdict aa;
    private final ReasonCode aaReason;
    private final ActiveAuthenticationResult aaResult;
    private final Verdict eacca;
    private final ReasonCode eaccaReason;
    private final CAResult eaccaResult;
    private final Verdict nma;
    private final ReasonCode nmaReason;
    /**
     * The two non-match alert keys are plain strings; this class never compares them.
     */
    private final String nmaFormalKey;
    private final String nmaActualKey;

    /**
     * Takes every field in declaration order and checks none, so any argument may be null. Several
     * of the eighteen parameters share a type (Verdict, ReasonCode, String), so swapping two of
     * them compiles without error; keep the order when calling or changing this constructor.
     */
    public VerificationStatus(Verdict ht, ReasonCode htReason, Map<Integer, HashMatchResult> hashResults, Verdict ds, ReasonCode dsReason, Verdict cs, ReasonCode csReason, List<Certificate> certificateChain, Verdict aa, ReasonCode aaReason, ActiveAuthenticationResult aaResult, Verdict eacca, ReasonCode eaccaReason, CAResult eaccaResult, Verdict nma, ReasonCode nmaReason, String nmaFormalKey, String nmaActualKey) {
        this.ht = ht;
        this.htReason = htReason;
        this.hashResults = hashResults;
        this.ds = ds;
        this.dsReason = dsReason;
        this.cs = cs;
        this.csReason = csReason;
        this.certificateChain = certificateChain;
        this.aa = aa;
        this.aaReason = aaReason;
        this.aaResult = aaResult;
        this.eacca = eacca;
        this.eaccaReason = eaccaReason;
        this.eaccaResult = eaccaResult;
        this.nma = nma;
        this.nmaReason = nmaReason;
        this.nmaFormalKey = nmaFormalKey;
        this.nmaActualKey = nmaActualKey;
    }

    public Verdict getHT() {
        return ht;
    }

    public ReasonCode getHTReason() {
        return htReason;
    }

    public Map<Integer, HashMatchResult> getHashResults() {
        return hashResults;
    }

    public Verdict getDS() {
        return ds;
    }

    public ReasonCode getDSReason() {
        return dsReason;
    }

    public Verdict getCS() {
        return cs;
    }

    public ReasonCode getCSReason() {
        return csReason;
    }

    public List<Certificate> getCertificateChain() {
        return certificateChain;
    }

    public Verdict getAA() {
        return aa;
    }

    public ReasonCode getAAReason() {
        return aaReason;
    }

    public ActiveAuthenticationResult getAAResult() {
        return aaResult;
    }

    public Verdict getEACCA() {
        return eacca;
    }

    public ReasonCode getEACCAReason() {
        return eaccaReason;
    }

    public CAResult getEACCAResult() {
        return eaccaResult;
    }

    public Verdict getNMA() {
        return nma;
    }

    public ReasonCode getNMAReason() {
        return nmaReason;
    }

    public String getNMAFormalKey() {
        return nmaFormalKey;
    }

    public String getNMAActualKey() {
        return nmaActualKey;
    }

    /**
     * Null-safe: a null cs gives false instead of throwing. PRESENT_NOT_CHECKED and PRESENT_FAILED
     * still count as present.
     */
    public boolean isCSPresent() {
        return cs != null && cs.isPresent();
    }

    /**
     * Same null-safe presence test as above, applied to the AA verdict.
     */
    public boolean isAAPresent() {
        return aa != null && aa.isPresent();
    }

    public boolean isEACCAPresent() {
        return eacca != null && eacca.isPresent();
    }
}
