/*
 * Runs the single checks of a read and records each outcome in a shared VerificationStatusBuilder.
 * verify hands off to VerifierFactory.verifyEach, which calls verifyHT first, then verifyDS and
 * verifyCS together, then verifyAA and verifyEACCA as the config and the given results allow;
 * every check writes its own verdict, reason and detail into that one builder. The only state is
 * the trust stores and exception logger fixed at construction, so nothing carries over from one
 * read to the next. verifyPACECAM is not reached through verify and writes its outcome into the
 * builder's EAC-CA slot.
 */
package nl.galtatia.mrtd;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import net.sf.scuba.tlv.TLVUtil;

import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.readermodel.AAConfig;
import nl.galtatia.mrtd.readermodel.ActiveAuthenticationResult;
import nl.galtatia.mrtd.readermodel.CAResult;
import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.HashMatchResult;
import nl.galtatia.mrtd.readermodel.VerificationStatus;
import nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode;
import nl.galtatia.mrtd.readermodel.VerificationStatus.Verdict;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.bouncycastle.jcajce.provider.util.DigestFactory;
import org.jmrtd.Util;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.PACECAMResult;
import org.jmrtd.protocol.PACEGMMappingResult;
import org.jmrtd.protocol.SecureMessagingWrapper;

/**
 * The MRTDVerifier behind VerifierFactory.getVerifierFromTrustedCertStores: passive authentication
 * (data group hashes against EF.SOd, the document signer's signature over EF.SOd, the chain from
 * the document signer to a CSCA in the trusted cert stores), active authentication against the DG15
 * key, chip authentication against the DG14 key, and PACE-CAM against EF.CardSecurity's key.
 */
class TrustStoreVerifier implements MRTDVerifier {
    /** READ BINARY of DG14 by short file identifier, the command chip authentication answers with. */
    static final CommandAPDU CA_READ_DG14 = new CommandAPDU(0, 0xB0, 0x8E, 0, 200);
    /**
     * A private copy of the stores given at construction, never null. verifyCS reads the anchors
     * of every store on each call, so anchors are taken at check time, not at construction.
     */
    private final Collection<TrustedCertStore> trustedCertStores;
    /**
     * Receives, at Level.FINE, exceptions caught during the signature and chain checks before they
     * become a failed verdict; never null.
     */
    private final ExceptionLogger exceptionLogger;

    /**
     * Copying the collection keeps later changes by the caller away from the checks. Null stores
     * give an empty list, which makes verifyCS end with NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE, and a
     * null logger is replaced by an ExceptionLoggerAdapter.
     */
    TrustStoreVerifier(Collection<TrustedCertStore> trustedCertStores, ExceptionLogger exceptionLogger) {
        this.trustedCertStores = trustedCertStores == null ? Collections.<TrustedCertStore>emptyList() : new ArrayList<>(trustedCertStores);
        this.exceptionLogger = exceptionLogger != null ? exceptionLogger : new ExceptionLoggerAdapter();
    }

    @Override
    public Collection<TrustedCertStore> getTrustedCertStores() {
        // A read-only view of the internal copy, not of the collection passed to the constructor.
        return Collections.unmodifiableCollection(trustedCertStores);
    }

    @Override
    public void cancel() {
        // Each check runs to its end within the final step, which the reader's own cancel stops
        // between checks; there is no background work to stop.
    }

    @Override
    public VerificationStatus verify(DocumentType doc, VerifierConfig config, Object cardSecurityFile, Map<Integer, byte[]> hashes, SODFile sod, ActiveAuthenticationResult active, CAResult ca) {
        // hashes must map data group numbers to the raw data group bytes: verifyHT digests them
        // and verifyEACCA takes entry 14 as DG14's content.
        return VerifierFactory.verifyEach(this, doc, config, hashes, sod, active, ca);
    }

    @Override
    public void verifyHT(Map<Integer, byte[]> dataGroups, SODFile sod, VerificationStatusBuilder builder) {
        // A TreeMap keeps the per-group results ordered by data group number.
        Map<Integer, HashMatchResult> results = new TreeMap<>();
        // Stays null while every group matches. A missing stored hash always overwrites it, while
        // a mismatch sets it only when nothing is set yet, so a missing hash outranks a mismatch
        // in any order: DG2 mismatched, then DG11 missing, ends as STORED_HASH_NOT_FOUND_FAILURE.
        ReasonCode failure = null;
        try {
            // An unknown digest name throws before any group is handled, so that failure is
            // reported with an empty result map.
            MessageDigest digest = MessageDigest.getInstance(sod.getDigestAlgorithm(), Util.getBouncyCastleProvider());
            Map<Integer, byte[]> storedHashes = sod.getDataGroupHashes();
            // Only groups that were read are checked, and hashes in EF.SOd for other groups are
            // ignored. An empty map ends as ALL_HASHES_MATCH with no results.
            for (Map.Entry<Integer, byte[]> dataGroup : dataGroups.entrySet()) {
                byte[] stored = storedHashes.get(dataGroup.getKey());
                // digest() resets the MessageDigest, so the one instance serves each group in
                // turn.
                byte[] computed = digest.digest(dataGroup.getValue());
                // Recorded for every group, matching or not, with a null stored hash when EF.SOd
                // lists none for that group.
                results.put(dataGroup.getKey(), new HashMatchResult(stored, computed));
                if (stored == null) {
                    failure = ReasonCode.STORED_HASH_NOT_FOUND_FAILURE;
                } else if (!Arrays.equals(stored, computed) && failure == null) {
                    failure = ReasonCode.HASH_MISMATCH_FAILURE;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            builder.withHT(Verdict.PRESENT_FAILED, ReasonCode.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE, results);
            return;
        }
        builder.withHT(failure == null ? Verdict.PRESENT_SUCCEEDED : Verdict.PRESENT_FAILED, failure == null ? ReasonCode.ALL_HASHES_MATCH : failure, results);
    }

    @Override
    public void verifyDS(SODFile sod, VerificationStatusBuilder builder) {
        // The certificate embedded in EF.SOd. Without it there is no key to check with, and that
        // is reported as a read error of EF.SOd.
        X509Certificate signer = sod.getDocSigningCertificate();
        if (signer == null) {
            builder.withDS(Verdict.PRESENT_FAILED, ReasonCode.READ_ERROR_SOD_FAILURE);
            return;
        }
        try {
            // EF.SOd is a CMS SignedData wrapped in tag 0x77
            SignerInformation signerInfo = new CMSSignedData(TLVUtil.unwrapDO(0x77, sod.getEncoded())).getSignerInfos().getSigners().iterator().next();
            // Only the signature is checked here, with the key of the embedded certificate; that
            // certificate's validity and its chain are left to verifyCS.
            boolean valid = signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(Util.getBouncyCastleProvider()).build(signer.getPublicKey()));
            builder.withDS(valid ? Verdict.PRESENT_SUCCEEDED : Verdict.PRESENT_FAILED, valid ? ReasonCode.SIGNATURE_CHECKED : ReasonCode.SIGNATURE_FAILURE);
        } catch (Exception e) {
            // A signature that does not verify also ends here (CMSSignerDigestMismatchException and the like)
            exceptionLogger.log(Level.FINE, e);
            builder.withDS(Verdict.PRESENT_FAILED, ReasonCode.SIGNATURE_FAILURE);
        }
    }

    @Override
    public void verifyCS(SODFile sod, VerificationStatusBuilder builder) {
        X509Certificate signer = sod.getDocSigningCertificate();
        try {
            // The union of every store's anchors, gathered anew on each call.
            Set<TrustAnchor> anchors = new HashSet<>();
            for (TrustedCertStore store : trustedCertStores) {
                anchors.addAll(store.getTrustAnchors());
            }
            // Checked first because PKIXBuilderParameters rejects an empty anchor set with
            // InvalidAlgorithmParameterException. It also means an empty set is reported even when
            // the signer certificate is missing.
            if (anchors.isEmpty()) {
                builder.withCS(Verdict.PRESENT_FAILED, ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE, null);
                return;
            }
            if (signer == null) {
                builder.withCS(Verdict.PRESENT_FAILED, ReasonCode.READ_ERROR_SOD_FAILURE, null);
                return;
            }
            // Checked against the current time before path building, so an expired document signer
            // gets CERTIFICATE_EXPIRED instead of a chain failure. A certificate that is not yet
            // valid throws CertificateNotYetValidException and ends as
            // COULD_NOT_BUILD_CHAIN_FAILURE.
            signer.checkValidity();
            X509CertSelector target = new X509CertSelector();
            target.setCertificate(signer);
            PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, target);
            // No CRL or OCSP lookup is made.
            parameters.setRevocationEnabled(false);
            // The document signer is the only certificate offered besides the anchors, so a path
            // is found only when an anchor issued it directly.
            parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(Collections.singletonList(signer))));
            PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(parameters);
            // The built path leaves out the anchor, so the anchor's certificate is appended: a
            // document signer issued by a CSCA anchor yields [document signer, CSCA].
            List<Certificate> chain = new ArrayList<>(result.getCertPath().getCertificates());
            chain.add(result.getTrustAnchor().getTrustedCert());
            builder.withCS(Verdict.PRESENT_SUCCEEDED, ReasonCode.FOUND_A_CHAIN_SUCCEEDED, chain);
        } catch (CertificateExpiredException e) {
            // CertificateExpiredException is a GeneralSecurityException, so it has to be caught
            // first to keep its own reason. This case is not logged.
            builder.withCS(Verdict.PRESENT_FAILED, ReasonCode.CERTIFICATE_EXPIRED, Collections.<Certificate>singletonList(signer));
        } catch (GeneralSecurityException e) {
            exceptionLogger.log(Level.FINE, e);
            // Any other failure, including finding no path, reports the document signer alone as
            // the chain.
            builder.withCS(Verdict.PRESENT_FAILED, ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE, Collections.<Certificate>singletonList(signer));
        }
    }

    /**
     * Checks the chip's answer to the pre-wrapped READ BINARY of DG14 that chip authentication sends
     * under the session derived from the terminal's ephemeral key and the DG14 key: only a chip that
     * holds the DG14 private key can answer it with DG14's first bytes. Without the ephemeral
     * private key (blinded chip authentication, checked by whoever holds it) nothing is checked.
     */
    @Override
    public boolean verifyEACCA(DocumentType doc, CAResult ca, byte[] dg14, VerificationStatusBuilder builder) {
        // A missing input (no result, no encrypted response, no terminal private key or no DG14
        // bytes) leaves the check not performed with reason UNKNOWN and returns false.
        if (ca == null || ca.getEncryptedResponse() == null || ca.getPCDPrivateKey() == null || dg14 == null) {
            builder.withEACCA(Verdict.PRESENT_NOT_CHECKED, ReasonCode.UNKNOWN, ca);
            return false;
        }
        boolean valid;
        try {
            // Picks, from DG14's security infos, the chip authentication public key info for the
            // key id the session used.
            ChipAuthenticationPublicKeyInfo keyInfo = SecurityInfoUtil.getChipAuthenticationPublicKeyInfo(ca.getKeyId(), new DG14File(new ByteArrayInputStream(dg14)).getSecurityInfos());
            // Key agreement between the DG14 public key and the terminal's ephemeral private key,
            // using the algorithm given by the chip authentication OID. Only a chip holding the
            // matching private key derives the same secret.
            byte[] secret = EACCAProtocol.computeSharedSecret(ChipAuthenticationInfo.toKeyAgreementAlgorithm(ca.getOid()), keyInfo.getSubjectPublicKey(), ca.getPCDPrivateKey());
            // Rebuilds the secure messaging session from the OID and the secret, with 256 as the
            // maximum transceive length.
            SecureMessagingWrapper wrapper = EACCAProtocol.restartSecureMessaging(ca.getOid(), secret, 256, true);
            // The response is protected under the counter that follows the command's
            wrapper.wrap(CA_READ_DG14);
            // Unwrapping checks the response's protection under the rebuilt session. A failed
            // check throws and ends as SIGNATURE_FAILURE.
            ResponseAPDU response = wrapper.unwrap(new ResponseAPDU(ca.getEncryptedResponse()));
            // Ne is 200, so the plain data must equal DG14's first min(length, 200) bytes, with
            // status 9000: all of a 150-byte DG14, or the first 200 bytes of a 300-byte one.
            valid = response.getSW() == 0x9000 && Arrays.equals(response.getData(), Arrays.copyOf(dg14, Math.min(dg14.length, CA_READ_DG14.getNe())));
        } catch (Exception e) {
            exceptionLogger.log(Level.FINE, e);
            valid = false;
        }
        builder.withEACCA(valid ? Verdict.PRESENT_SUCCEEDED : Verdict.PRESENT_FAILED, valid ? ReasonCode.SUCCEEDED : ReasonCode.SIGNATURE_FAILURE, ca);
        return valid;
    }

    /**
     * PACE with chip authentication mapping: the chip's mapping key must be its static key (from
     * EF.CardSecurity) multiplied by the chip authentication data it sent.
     */
    @Override
    public boolean verifyPACECAM(CardSecurityFile cardSecurityFile, PACECAMResult result, VerificationStatusBuilder builder) {
        Collection<ChipAuthenticationPublicKeyInfo> keyInfos = cardSecurityFile.getChipAuthenticationPublicKeyInfos();
        // An empty list or a non-EC first key leaves the check not performed, with
        // UNSUPPORTED_KEY_TYPE_FAILURE and no CA result.
        if (keyInfos.isEmpty() || !(keyInfos.iterator().next().getSubjectPublicKey() instanceof ECPublicKey)) {
            builder.withEACCA(Verdict.PRESENT_NOT_CHECKED, ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE, null);
            return false;
        }
        // Only the first key info is used, the same one tested above.
        ChipAuthenticationPublicKeyInfo keyInfo = keyInfos.iterator().next();
        ECPublicKey staticKey = (ECPublicKey) keyInfo.getSubjectPublicKey();
        PublicKey mappingKey = ((PACEGMMappingResult) result.getMappingResult()).getPICCMappingPublicKey();
        // The chip authentication data is read as an unsigned big-endian integer and multiplies
        // the static point on the static key's curve. The product must equal the chip's mapping
        // public point; a mapping key that is not EC fails.
        boolean valid = mappingKey instanceof ECPublicKey && Util.multiply(new BigInteger(1, result.getChipAuthenticationData()), staticKey.getW(), staticKey.getParams()).equals(((ECPublicKey) mappingKey).getW());
        // The recorded CAResult carries the static key's id and the encrypted chip authentication
        // data; its other fields are null.
        builder.withEACCA(valid ? Verdict.PRESENT_SUCCEEDED : Verdict.PRESENT_FAILED, valid ? ReasonCode.SUCCEEDED : ReasonCode.SIGNATURE_FAILURE,
                new CAResult(keyInfo.getKeyId(), null, null, null, result.getEncryptedChipAuthenticationData()));
        return valid;
    }

    /**
     * Checks the chip's signature over the challenge with the DG15 key: plain ECDSA for EC keys,
     * ISO 9796-2 (scheme 1, message recovery) for RSA keys.
     */
    @Override
    public boolean verifyAA(DocumentType doc, ActiveAuthenticationResult aaResult, VerificationStatusBuilder builder) {
        AAConfig config = aaResult.getAAConfig();
        boolean valid;
        try {
            PublicKey key = config.getPublicKey();
            if (key instanceof RSAPublicKey) {
                // DigestFactory returns null for a name it does not know. Turning that into
                // NoSuchAlgorithmException reports it as UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE
                // rather than as a failed signature.
                if (DigestFactory.getDigest(config.getDigestAlgorithm()) == null) {
                    throw new NoSuchAlgorithmException(config.getDigestAlgorithm());
                }
                // An ISO 9796-2 signer with implicit trailer; init(false, ...) sets it up for
                // verification only, with the RSA modulus and public exponent.
                ISO9796d2Signer signer = new ISO9796d2Signer(new RSAEngine(), DigestFactory.getDigest(config.getDigestAlgorithm()), true);
                signer.init(false, new RSAKeyParameters(false, ((RSAPublicKey) key).getModulus(), ((RSAPublicKey) key).getPublicExponent()));
                // Order matters: the recoverable part of the message is taken from the signature
                // first, then the challenge is added as the non-recoverable part, and
                // verifySignature checks the digest over both.
                signer.updateWithRecoveredMessage(aaResult.getResponse());
                signer.update(aaResult.getChallenge(), 0, aaResult.getChallenge().length);
                valid = signer.verifySignature(aaResult.getResponse());
            } else if (key instanceof ECPublicKey) {
                // Switches to Bouncy Castle's plain ECDSA, which takes the signature as raw r and
                // s halves instead of DER: SHA256withECDSA becomes SHA256withPLAIN-ECDSA.
                Signature signature = Signature.getInstance(config.getSignatureAlgorithm().replace("withECDSA", "withPLAIN-ECDSA"), Util.getBouncyCastleProvider());
                signature.initVerify(key);
                signature.update(aaResult.getChallenge());
                valid = signature.verify(aaResult.getResponse());
            } else {
                // A key that is neither RSA nor EC is reported as not performed, and nothing is
                // logged.
                builder.withAA(Verdict.PRESENT_NOT_CHECKED, ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE, aaResult);
                return false;
            }
        } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
            // Unknown algorithms and rejected arguments are reported as not performed, not as a
            // failed signature.
            builder.withAA(Verdict.PRESENT_NOT_CHECKED, ReasonCode.UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE, aaResult);
            return false;
        } catch (Exception e) {
            // Any other error, a malformed response included, counts as a failed signature.
            exceptionLogger.log(Level.FINE, e);
            valid = false;
        }
        builder.withAA(valid ? Verdict.PRESENT_SUCCEEDED : Verdict.PRESENT_FAILED, valid ? ReasonCode.SIGNATURE_CHECKED : ReasonCode.SIGNATURE_FAILURE, aaResult);
        return valid;
    }
}
