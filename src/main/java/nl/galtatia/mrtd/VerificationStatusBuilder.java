/*
 * Collects the verdict, reason code and detail of each check of one read and passes them to a
 * VerificationStatus in build. Each with-method replaces all values of its one check together, so
 * a later call for the same check overwrites an earlier one. The with-methods and build share the
 * instance lock, so a build never sees a check half recorded. A check that was never recorded
 * comes out with verdict UNKNOWN and a null reason and detail.
 */
package nl.galtatia.mrtd;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.readermodel.ActiveAuthenticationResult;
import nl.galtatia.mrtd.readermodel.CAResult;
import nl.galtatia.mrtd.readermodel.HashMatchResult;
import nl.galtatia.mrtd.readermodel.VerificationStatus;
import nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode;
import nl.galtatia.mrtd.readermodel.VerificationStatus.Verdict;

/**
 * Mutable collector of the verification outcomes of one read that build() turns into a
 * VerificationStatus. Every verdict starts as UNKNOWN.
 */
public class VerificationStatusBuilder {
    /**
     * Verdicts start as UNKNOWN, while reasons and details start as null.
     */
    private Verdict ht = Verdict.UNKNOWN;
    private ReasonCode htReason;
    private Map<Integer, HashMatchResult> hashResults;
    private Verdict ds = Verdict.UNKNOWN;
    private ReasonCode dsReason;
    private Verdict cs = Verdict.UNKNOWN;
    private ReasonCode csReason;
    private List<Certificate> certificateChain;
    private Verdict aa = Verdict.UNKNOWN;
    private ReasonCode aaReason;
    private ActiveAuthenticationResult aaResult;
    private Verdict eacca = Verdict.UNKNOWN;
    private ReasonCode eaccaReason;
    private CAResult eaccaResult;
    private Verdict nma = Verdict.UNKNOWN;
    private ReasonCode nmaReason;
    /**
     * The two key strings are kept exactly as withNMA receives them; no comparison is made here.
     */
    private String nmaFormalKey;
    private String nmaActualKey;

    /**
     * Returns this so calls can be chained. The result map is stored by reference.
     */
    public synchronized VerificationStatusBuilder withHT(Verdict verdict, ReasonCode reason, Map<Integer, HashMatchResult> hashResults) {
        this.ht = verdict;
        this.htReason = reason;
        this.hashResults = hashResults;
        return this;
    }

    public synchronized VerificationStatusBuilder withDS(Verdict verdict, ReasonCode reason) {
        this.ds = verdict;
        this.dsReason = reason;
        return this;
    }

    public synchronized VerificationStatusBuilder withCS(Verdict verdict, ReasonCode reason, List<Certificate> certificateChain) {
        this.cs = verdict;
        this.csReason = reason;
        this.certificateChain = certificateChain;
        return this;
    }

    public synchronized VerificationStatusBuilder withAA(Verdict verdict, ReasonCode reason, ActiveAuthenticationResult aaResult) {
        this.aa = verdict;
        this.aaReason = reason;
        this.aaResult = aaResult;
        return this;
    }

    public synchronized VerificationStatusBuilder withEACCA(Verdict verdict, ReasonCode reason, CAResult eaccaResult) {
        this.eacca = verdict;
        this.eaccaReason = reason;
        this.eaccaResult = eaccaResult;
        return this;
    }

    public synchronized VerificationStatusBuilder withNMA(Verdict verdict, ReasonCode reason, String formalKey, String actualKey) {
        this.nma = verdict;
        this.nmaReason = reason;
        this.nmaFormalKey = formalKey;
        this.nmaActualKey = actualKey;
        return this;
    }

    /**
     * The getters expose only verdicts; reasons and details can be reached only through build.
     */
    public Verdict getHT() {
        return ht;
    }

    public Verdict getDS() {
        return ds;
    }

    public Verdict getCS() {
        return cs;
    }

    public Verdict getAA() {
        return aa;
    }

    public Verdict getEACCA() {
        return eacca;
    }

    /**
     * Takes the values current at the call. Later with-calls change the builder but not the
     * verdicts of a status already built.
     */
    public synchronized VerificationStatus build() {
        return new VerificationStatus(ht, htReason, hashResults, ds, dsReason, cs, csReason, certificateChain, aa, aaReason, aaResult, eacca, eaccaReason, eaccaResult, nma, nmaReason, nmaFormalKey, nmaActualKey);
    }
}
