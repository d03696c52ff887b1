/*
 * Reads a ChipDocument through MRTDReader over a ChipCardService and checks the VerificationStatus
 * that the verifier from VerifierFactory reports for its five checks: HT, DS, CS, AA and EACCA.
 * Each reading test goes through the six-argument read helper. That helper trusts exactly one
 * certificate and returns the status that onDocumentFinished delivered. The tests vary the
 * document (spoiled parts, PACE-CAM), the verifier settings and the EAC-CA callbacks. They then
 * compare the verdicts in the fixed order that verdicts() returns.
 */
package nl.galtatia.mrtd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import chip.ChipCardService;
import chip.ChipDocument;
import nl.galtatia.cert.CertUtil;
import nl.galtatia.euedl.service.BAPKey;
import nl.galtatia.mrtd.readermodel.AccessControlStatus;
import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.VerificationStatus;
import nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode;
import nl.galtatia.mrtd.readermodel.VerificationStatus.Verdict;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.BACKey;
import org.jmrtd.lds.icao.DG14File;
import org.junit.Test;

/**
 * A read through MRTDReader.read verified by the verifier from VerifierFactory, against the
 * chip stand-in, clean and with one part spoiled.
 */
public class VerificationTest {
    private static final byte[] FACE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    /**
     * Active authentication challenge given to the reader through CONFIG; the clean read expects
     * the AA result to carry these same eight bytes back.
     */
    private static final byte[] CHALLENGE = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Used by every call of the four-argument read helper. The licence read builds its own config
     * instead, without PACE.
     */
    private static final ReaderConfig CONFIG = new ReaderConfigBuilder().withEACCAEnabled(true).withPACEEnabled(true).withAAChallenge(CHALLENGE).build();

    /**
     * Each call builds a new document with its own chip keys, so the certificates from two calls
     * differ. Reading one passport while trusting another's CSCA certificate then fails to build a
     * chain.
     */
    private static ChipDocument passport() throws Exception {
        return ChipDocument.passport("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", FACE).withChipKeys();
    }

    /**
     * Opens the chip with BAC, using the same document number, birth date and expiry that
     * passport() writes.
     */
    private static VerificationStatus read(ChipDocument document, X509Certificate trusted, VerifierConfig verifierConfig, EACCACallbacks callbacks) throws Exception {
        return read(document, new BACKey("XA0001234", "850101", "300101"), CONFIG, trusted, verifierConfig, callbacks);
    }

    private static VerificationStatus read(ChipDocument document, AccessKeySpec key, ReaderConfig config, X509Certificate trusted, VerifierConfig verifierConfig, EACCACallbacks callbacks) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded before entries can be set; load(null, null) starts it empty
        // and in memory.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("csca", trusted);
        // The verifier's only trust anchor is the one certificate under alias csca.
        MRTDVerifier verifier = new VerifierFactory().getVerifierFromTrustedCertStores(Collections.singleton(CertUtil.getAsTrustedCertStore("csca", keyStore)), null);
        // A one-element array lets the anonymous callback hand the status out. It stays null if
        // onDocumentFinished never runs, and the helper then returns null.
        final VerificationStatus[] result = new VerificationStatus[1];
        new MRTDReader(verifier, null).read(new ChipCardService(document), key, config, verifierConfig, null, new MRTDCallbackAdapter() {
            @Override
            public void onDocumentFinished(DocumentType documentType, Map<Integer, InterpretedBytes<Object>> fileCache, AccessControlStatus accessControlStatus, VerificationStatus verificationStatus, ExtendedReaderStatus readerStatus, Serializable session) {
                // The reader must still report READING when the document finishes; this assertion
                // is thrown from inside the callback.
                assertEquals(ReaderStatus.READING, readerStatus.getReaderStatus());
                result[0] = verificationStatus;
            }
        }, callbacks, null);
        // Read straight after read() returns, so the callback must have run by then.
        return result[0];
    }

    /**
     * Index i of this list is matched with the i-th ChipDocument.Spoil value in
     * eachSpoiledPartFailsOnlyItsOwnCheck. Spoil can therefore have at most five values, declared
     * in this order.
     */
    private static List<Verdict> verdicts(VerificationStatus status) {
        return Arrays.asList(status.getHT(), status.getDS(), status.getCS(), status.getAA(), status.getEACCA());
    }

    @Test
    public void cleanChipVerifies() throws Exception {
        ChipDocument passport = passport();

        VerificationStatus status = read(passport, passport.getCSCACertificate(), new VerifierConfigBuilder().build(), null);

        assertEquals(Collections.nCopies(5, Verdict.PRESENT_SUCCEEDED), verdicts(status));
        assertEquals(Arrays.asList(ReasonCode.ALL_HASHES_MATCH, ReasonCode.SIGNATURE_CHECKED, ReasonCode.FOUND_A_CHAIN_SUCCEEDED, ReasonCode.SIGNATURE_CHECKED, ReasonCode.SUCCEEDED),
                Arrays.asList(status.getHTReason(), status.getDSReason(), status.getCSReason(), status.getAAReason(), status.getEACCAReason()));
        // The chain is given leaf first: the document signer, then the CSCA.
        assertEquals(Arrays.asList(passport.getDocumentSignerCertificate(), passport.getCSCACertificate()), status.getCertificateChain());
        assertArrayEquals(CHALLENGE, status.getAAResult().getChallenge());

        // A licence under BAP: chip authentication reads its DG14 by short file identifier
        String sai = "D1NLD15094962111659VW87NL6N84";
        // The licence is opened with a BAPKey built from the same sai string it was made with.
        ChipDocument licence = ChipDocument.drivingLicence(sai, "5094962111", "15031985", "DE BRUIJN", "ANNA", FACE).withChipKeys();
        assertEquals(Collections.nCopies(5, Verdict.PRESENT_SUCCEEDED), verdicts(read(licence, new BAPKey(sai),
                new ReaderConfigBuilder().withDocumentType(DocumentType.EU_EDL).withEACCAEnabled(true).withAAChallenge(CHALLENGE).build(), licence.getCSCACertificate(), new VerifierConfigBuilder().build(), null)));
    }

    @Test
    public void eachSpoiledPartFailsOnlyItsOwnCheck() throws Exception {
        // A fresh passport() for each pass keeps one spoil from carrying into the next.
        ChipDocument.Spoil[] parts = ChipDocument.Spoil.values();
        for (int check = 0; check < parts.length; check++) {
            ChipDocument passport = passport().spoil(parts[check]);

            List<Verdict> verdicts = verdicts(read(passport, passport.getCSCACertificate(), new VerifierConfigBuilder().build(), null));

            for (int other = 0; other < parts.length; other++) {
                // Only the spoiled index may fail. For example, with the second Spoil value
                // applied, the expected verdicts are SUCCEEDED, FAILED, SUCCEEDED, SUCCEEDED,
                // SUCCEEDED.
                assertEquals(parts[check] + " spoiled, check " + other, other == check ? Verdict.PRESENT_FAILED : Verdict.PRESENT_SUCCEEDED, verdicts.get(other));
            }
        }
        ChipDocument passport = passport();
        // Trusting the CSCA of a second passport() call, not this passport's own, leaves CS
        // without a chain.
        assertEquals(ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE, read(passport, passport().getCSCACertificate(), new VerifierConfigBuilder().build(), null).getCSReason());
    }

    @Test
    public void switchedOffAndBlindedChecksAreLeftUnchecked() throws Exception {
        // AA_KEY is spoiled, yet with AA switched off the verdict expected for AA is not checked
        // rather than failed.
        ChipDocument passport = passport().spoil(ChipDocument.Spoil.AA_KEY);
        VerifierConfig passiveOnly = new VerifierConfigBuilder().withDSCSVerificationEnabled(false).withAAEnabled(false).withEACCAEnabled(false).build();
        final List<byte[]> dg14 = new ArrayList<>();
        // The reader receives only the BlindedCAParameters, not the whole result of
        // generateParameters.
        EACCACallbacks blinded = new EACCACallbacks() {
            @Override
            public void handleDG14(byte[] dg14Contents) {
                // Records each DG14 handed out; the test expects exactly one.
                dg14.add(dg14Contents);
            }

            @Override
            public BlindedCAParameters getCAChallenge(byte[] dg14Contents) {
                // As a server would: the ephemeral private key stays with it
                try {
                    return BlindedCAProtocol.generateParameters(new DG14File(new ByteArrayInputStream(dg14Contents)), null).getBlindedCAParameters();
                } catch (IOException e) {
                    // getCAChallenge declares no checked exception, so a DG14 parse failure is
                    // rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
        };

        VerificationStatus off = read(passport, passport.getCSCACertificate(), passiveOnly, null);
        // Blinded run with all verification on; only its EACCA verdict and result are asserted.
        VerificationStatus blindedStatus = read(passport(), passport.getCSCACertificate(), new VerifierConfigBuilder().build(), blinded);

        assertEquals(Arrays.asList(Verdict.PRESENT_SUCCEEDED, Verdict.PRESENT_NOT_CHECKED, Verdict.PRESENT_NOT_CHECKED, Verdict.PRESENT_NOT_CHECKED, Verdict.PRESENT_NOT_CHECKED), verdicts(off));
        // Chip authentication ran, but without the ephemeral private key its answer cannot be
        // judged here.
        assertEquals(Verdict.PRESENT_NOT_CHECKED, blindedStatus.getEACCA());
        assertEquals(1, dg14.size());
        // The chip's answer is still kept, encrypted; this assertion fixes its length.
        assertEquals(200 + 28, blindedStatus.getEACCAResult().getEncryptedResponse().length);
    }

    @Test
    public void paceCamVerifiesTheChipKeyOfCardSecurity() throws Exception {
        ChipDocument passport = passport().withPACECAM("123456");
        ChipDocument spoiled = passport().withPACECAM("123456").spoil(ChipDocument.Spoil.CA_KEY);

        VerificationStatus status = read(passport, passport.getCSCACertificate(), new VerifierConfigBuilder().build(), null);

        assertEquals(Verdict.PRESENT_SUCCEEDED, status.getEACCA());
        // From PACE-CAM: no terminal key of chip authentication with DG14
        assertNull(status.getEACCAResult().getPCDPublicKey());
        // A spoiled CA key makes chip authentication fail even when it comes through PACE-CAM.
        assertEquals(Verdict.PRESENT_FAILED, read(spoiled, spoiled.getCSCACertificate(), new VerifierConfigBuilder().build(), null).getEACCA());
    }

    @Test(expected = GeneralSecurityException.class)
    public void emptyKeyStoreIsNoTrustedCertStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // The keystore has no entry under csca, so a GeneralSecurityException is expected instead
        // of an empty store.
        CertUtil.getAsTrustedCertStore("csca", keyStore);
    }
}
