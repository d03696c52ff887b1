package nl.galtatia.mrtd;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.readermodel.ActiveAuthenticationResult;
import nl.galtatia.mrtd.readermodel.CAResult;
import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.VerificationStatus;

import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.protocol.PACECAMResult;

/**
 * Supplies the MRTDVerifier a read uses.
 */
public class VerifierFactory {

    /**
     * The given verifier, or, for null, one that checks nothing and records every verification it
     * is asked for as not checked with reason NO_VERIFIER.
     */
    public static MRTDVerifier getVerifier(MRTDVerifier verifier) {
        return verifier != null ? verifier : new NoVerifier();
    }

    /**
     * A verifier that checks a read in full, trusting the CSCA certificates in the given stores
     * for the document signer's chain.
     */
    public MRTDVerifier getVerifierFromTrustedCertStores(Collection<TrustedCertStore> trustedCertStores, ExceptionLogger exceptionLogger) {
        return new TrustStoreVerifier(trustedCertStores, exceptionLogger);
    }

    /**
     * MRTDVerifier.verify in terms of the single checks: the hashes always, the document signer and
     * its chain when the config enables them, and AA and CA (against DG14 from the data groups) when
     * enabled and given a result.
     */
    static VerificationStatus verifyEach(MRTDVerifier verifier, DocumentType doc, VerifierConfig config, Map<Integer, byte[]> hashes, SODFile sod, ActiveAuthenticationResult active, CAResult ca) {
        VerificationStatusBuilder builder = new VerificationStatusBuilder();
        verifier.verifyHT(hashes, sod, builder);
        if (config.isDSCSVerificationEnabled()) {
            verifier.verifyDS(sod, builder);
            verifier.verifyCS(sod, builder);
        }
        if (config.isAAEnabled() && active != null) {
            verifier.verifyAA(doc, active, builder);
        }
        if (config.isEACCAEnabled() && ca != null) {
            verifier.verifyEACCA(doc, ca, hashes.get(14), builder);
        }
        return builder.build();
    }

    private static class NoVerifier implements MRTDVerifier {
        private static final VerificationStatus.Verdict NOT_CHECKED = VerificationStatus.Verdict.PRESENT_NOT_CHECKED;
        private static final VerificationStatus.ReasonCode NO_VERIFIER = VerificationStatus.ReasonCode.NO_VERIFIER;

        @Override
        public Collection<TrustedCertStore> getTrustedCertStores() {
            return Collections.emptyList();
        }

        @Override
        public void cancel() {
            // Nothing runs that could be cancelled
        }

        @Override
        public VerificationStatus verify(DocumentType doc, VerifierConfig config, Object cardSecurityFile, Map<Integer, byte[]> hashes, SODFile sod, ActiveAuthenticationResult active, CAResult ca) {
            return verifyEach(this, doc, config, hashes, sod, active, ca);
        }

        @Override
        public void verifyDS(SODFile sod, VerificationStatusBuilder builder) {
            builder.withDS(NOT_CHECKED, NO_VERIFIER);
        }

        @Override
        public void verifyCS(SODFile sod, VerificationStatusBuilder builder) {
            builder.withCS(NOT_CHECKED, NO_VERIFIER, null);
        }

        @Override
        public void verifyHT(Map<Integer, byte[]> dataGroups, SODFile sod, VerificationStatusBuilder builder) {
            builder.withHT(NOT_CHECKED, NO_VERIFIER, null);
        }

        @Override
        public boolean verifyEACCA(DocumentType doc, CAResult ca, byte[] dg14, VerificationStatusBuilder builder) {
            builder.withEACCA(NOT_CHECKED, NO_VERIFIER, ca);
            return false;
        }

        @Override
        public boolean verifyPACECAM(CardSecurityFile cardSecurityFile, PACECAMResult result, VerificationStatusBuilder builder) {
            return false;
        }

        @Override
        public boolean verifyAA(DocumentType doc, ActiveAuthenticationResult aaResult, VerificationStatusBuilder builder) {
            builder.withAA(NOT_CHECKED, NO_VERIFIER, aaResult);
            return false;
        }
    }
}
