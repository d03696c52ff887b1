/*
 * Prepares and runs a chip-authentication exchange in two stages. First, the static
 * generateParameters overloads take the security infos (for example from DG14) and pick a
 * chip-authentication info and a public key. They build an ephemeral key pair in the same domain
 * parameters, either fresh or from supplied PKCS#8 bytes. From the key agreement they derive a new
 * secure-messaging session and wrap a read command in that session. Second, an instance holding
 * the card service and the current session sends the ephemeral public key, then transmits the
 * pre-wrapped command. The static stage must run before doBlindedCA.
 */
package nl.galtatia.mrtd;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import nl.galtatia.mrtd.ReaderConfig.AgreementTypePreferredOrder;
import nl.galtatia.mrtd.ReaderConfig.SymmetricCipherPreferredOrder;

import org.jmrtd.APDULevelEACCACapable;
import org.jmrtd.Util;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.SecureMessagingWrapper;

public class BlindedCAProtocol {
    /**
     * Default preferences are used by the overloads that take none. They choose 3DES over AES and
     * ECDH over DH when several options are present.
     */
    public static final SymmetricCipherPreferredOrder DEFAULT_SYMMETRIC_CIPHER_PREFERRED_ORDER = SymmetricCipherPreferredOrder.PREFER_DESEDE_OVER_AES;
    public static final AgreementTypePreferredOrder DEFAULT_AGREEMENT_TYPE_PREFERRED_ORDER = AgreementTypePreferredOrder.PREFER_ECDH_OVER_DH;
    /**
     * Every KeyFactory and KeyPairGenerator here is obtained from this Bouncy Castle provider.
     */
    private static final Provider provider = Util.getBouncyCastleProvider();
    private static final Logger log = Logger.getLogger("nl.galtatia.reader");

    private final CardService cardService;
    private final APDULevelEACCACapable apduLevelCA;
    /**
     * The current session is used only to send the ephemeral public key. The challenge is
     * transmitted through cardService directly because it is already wrapped.
     */
    private final SecureMessagingWrapper secureMessaging;

    public BlindedCAProtocol(CardService cardService, APDULevelEACCACapable apduLevelCA, SecureMessagingWrapper secureMessaging) {
        this.cardService = cardService;
        this.apduLevelCA = apduLevelCA;
        this.secureMessaging = secureMessaging;
    }

    /**
     * Builds the shared secret from the chip's public key and the ephemeral private key, and
     * starts a new session from it with a fixed key length of 256. A security failure is logged
     * and returns null. That null becomes the return value of generateParameters.
     */
    private static BlindedCAProtocol.CAParameters buildCAParameters(
            String agreementAlg,
            BigInteger keyId,
            String oid,
            PublicKey publicKey, KeyPair ephemeralKeyPair) {
        PrivateKey ephemeralPrivateKey = ephemeralKeyPair.getPrivate();
        PublicKey ephemeralPublicKey = ephemeralKeyPair.getPublic();

        int keyLength = 256;
        SecureMessagingWrapper smCA;
        try {
            byte[] sharedSecret = EACCAProtocol.computeSharedSecret(agreementAlg, publicKey, ephemeralPrivateKey);
            smCA = EACCAProtocol.restartSecureMessaging(oid, sharedSecret, keyLength, true);
        } catch (GeneralSecurityException gse) {
            log.log(Level.WARNING, "Exception", gse);
            return null;
        }

        // READ BINARY with short EF identifier 0x0E, wrapped in the new secure messaging session
        CommandAPDU signedBlindingResult = smCA.wrap(TrustStoreVerifier.CA_READ_DG14);
        // The wrapped command is only stored here. It is sent later by doBlindedCA.
        BlindedCAParameters blindedParameters = new BlindedCAParameters(keyId, oid, ephemeralPublicKey, signedBlindingResult);
        return new BlindedCAProtocol.CAParameters(blindedParameters, ephemeralPrivateKey);
    }

    /**
     * Returns the chip key's own domain parameters so the ephemeral pair matches them. A key of
     * the wrong type throws ClassCastException. An algorithm other than DH or ECDH yields null,
     * but generateParameters rejects those first.
     */
    private static AlgorithmParameterSpec getKeyAgreementSpec(String agreementAlg, PublicKey pcdPublicKey) {
        if ("DH".equals(agreementAlg)) {
            return ((DHPublicKey)pcdPublicKey).getParams();
        } else {
            return "ECDH".equals(agreementAlg) ? ((ECPublicKey)pcdPublicKey).getParams() : null;
        }
    }

    /**
     * Uses the default preferences and always generates a fresh ephemeral key.
     */
    @Deprecated
    public static BlindedCAProtocol.CAParameters generateParameters(DG14File dg14File) {
        Collection<SecurityInfo> securityInfos = dg14File.getSecurityInfos();
        return generateParameters(securityInfos);
    }

    /**
     * Recomputes the public half from a private key alone. For DH it computes y = g^x mod p; for
     * example p = 23, g = 5 and x = 6 give 5^6 = 15625, which is 8 mod 23. For ECDH the public
     * point is the private scalar s times the curve generator. Any other algorithm name throws.
     */
    public static PublicKey recoverKeyAgreementPublicKey(String agreementAlgorithm, PrivateKey privateKey) throws GeneralSecurityException {
        KeyFactory keyFactory = KeyFactory.getInstance(agreementAlgorithm, provider);
        BigInteger y;
        if ("DH".equals(agreementAlgorithm)) {
            DHPrivateKey dhPrivateKey = (DHPrivateKey)privateKey;
            DHParameterSpec dhParams = dhPrivateKey.getParams();
            y = dhParams.getG().modPow(dhPrivateKey.getX(), dhParams.getP());
            DHPublicKeySpec publicKeySpec = new DHPublicKeySpec(y, dhParams.getP(), dhParams.getG());
            return keyFactory.generatePublic(publicKeySpec);
        } else if ("ECDH".equals(agreementAlgorithm)) {
            ECPrivateKey ecPrivateKey = (ECPrivateKey)privateKey;
            ECParameterSpec params = ecPrivateKey.getParams();
            ECPoint generator = ecPrivateKey.getParams().getGenerator();
            ECPoint publicPoint = Util.multiply(ecPrivateKey.getS(), generator, params);
            ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(publicPoint, params);
            return keyFactory.generatePublic(ecPublicKeySpec);
        } else {
            throw new IllegalArgumentException("Unsupported agreement algorithm");
        }
    }

    /**
     * Uses the default preferences. A non-null privateKey makes the ephemeral pair reproducible
     * instead of random.
     */
    public static BlindedCAProtocol.CAParameters generateParameters(DG14File dg14File, byte[] privateKey) {
        Collection<SecurityInfo> securityInfos = dg14File.getSecurityInfos();
        return generateParameters(securityInfos, DEFAULT_SYMMETRIC_CIPHER_PREFERRED_ORDER, DEFAULT_AGREEMENT_TYPE_PREFERRED_ORDER, privateKey);
    }

    /**
     * A null private key means a fresh ephemeral pair is generated.
     */
    public static BlindedCAProtocol.CAParameters generateParameters(Collection<SecurityInfo> securityInfos) {
        return generateParameters(securityInfos, DEFAULT_SYMMETRIC_CIPHER_PREFERRED_ORDER, DEFAULT_AGREEMENT_TYPE_PREFERRED_ORDER);
    }

    public static BlindedCAProtocol.CAParameters generateParameters(Collection<SecurityInfo> securityInfos, SymmetricCipherPreferredOrder scPreference, AgreementTypePreferredOrder agPreference) {
        return generateParameters(securityInfos, scPreference, agPreference, null);
    }

    /**
     * Unpacks the prepared parameters. It must use the same instance whose session was active when
     * they were generated.
     */
    public ResponseAPDU doBlindedCA(BlindedCAParameters params) throws CardServiceException {
        return doBlindedCA(params.getKeyId(), params.getOid(), params.getEphemeralPublicKey(), params.getChallenge());
    }

    /**
     * Sends the public key under the current session, then sends the challenge unchanged. The
     * response is returned as received, without unwrapping.
     */
    public ResponseAPDU doBlindedCA(BigInteger keyId, String oid, PublicKey ephemeralPublicKey, CommandAPDU challenge) throws CardServiceException {
        EACCAProtocol.sendPublicKey(apduLevelCA, secureMessaging, oid, keyId, ephemeralPublicKey);
        return cardService.transmit(challenge);
    }

    /**
     * Returns null when no public key info is found, when it has no subject key, or when building
     * the session fails. It throws IllegalArgumentException when the agreement algorithm is
     * unknown or is not DH or ECDH, or when the supplied private key cannot be decoded. The
     * preferences first pick a CA info, and its key id then selects the matching public key.
     */
    public static BlindedCAProtocol.CAParameters generateParameters(Collection<SecurityInfo> securityInfos, SymmetricCipherPreferredOrder scPreference, AgreementTypePreferredOrder agPreference, byte[] privateKey) {
        ChipAuthenticationInfo chipAuthenticationInfo = SecurityInfoUtil.getPreferredChipAuthenticationInfo(securityInfos, scPreference, agPreference);
        ChipAuthenticationPublicKeyInfo publicKeyInfo = getChipAuthenticationPublicKeyInfo(chipAuthenticationInfo, securityInfos, agPreference);
        if (publicKeyInfo == null) {
            return null;
        } else {
            PublicKey publicKey = publicKeyInfo.getSubjectPublicKey();
            if (publicKey == null) {
                return null;
            } else {
                // The CA info's OID wins when present. Otherwise the OID is derived from the
                // public key's own OID.
                String oid = getAgreementOid(chipAuthenticationInfo, publicKeyInfo);
                String agreementAlgorithm = ChipAuthenticationInfo.toKeyAgreementAlgorithm(oid);
                // A null algorithm, which includes an OID getAgreementOid could not derive, is
                // rejected before any key work.
                if (agreementAlgorithm == null) {
                    throw new IllegalArgumentException("Unknown agreement algorithm");
                } else if (!"ECDH".equals(agreementAlgorithm) && !"DH".equals(agreementAlgorithm)) {
                    throw new IllegalArgumentException("Unsupported agreement algorithm, expected ECDH or DH, found " + agreementAlgorithm);
                } else if (privateKey == null) {
                    KeyPair ephemeralKeyPair = generateEphemeralKeyPair(agreementAlgorithm, publicKey);
                    return buildCAParameters(agreementAlgorithm, publicKeyInfo.getKeyId(), oid, publicKey, ephemeralKeyPair);
                } else {
                    try {
                        KeyFactory keyFactory = KeyFactory.getInstance(agreementAlgorithm, provider);
                        // The supplied bytes are read as PKCS#8. The public half is then
                        // recomputed because the pair needs both parts.
                        PrivateKey privateKeySpec = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
                        PublicKey publicKeySpec = recoverKeyAgreementPublicKey(agreementAlgorithm, privateKeySpec);
                        KeyPair ephemeralKeyPair = new KeyPair(publicKeySpec, privateKeySpec);
                        return buildCAParameters(agreementAlgorithm, publicKeyInfo.getKeyId(), oid, publicKey, ephemeralKeyPair);
                    } catch (GeneralSecurityException gse) {
                        // Any failure to decode the key or recover its public half is reported as
                        // this single argument error.
                        throw new IllegalArgumentException("Could not decode private key");
                    }
                }
            }
        }
    }

    /**
     * With a CA info, the public key info is looked up by its key id. Without one, the preferred
     * public key info is chosen by agreement type alone.
     */
    private static ChipAuthenticationPublicKeyInfo getChipAuthenticationPublicKeyInfo(ChipAuthenticationInfo chipAuthenticationInfo, Collection securityInfos, AgreementTypePreferredOrder agreementTypePreference) {
        return chipAuthenticationInfo != null ? SecurityInfoUtil.getChipAuthenticationPublicKeyInfo(chipAuthenticationInfo.getKeyId(), securityInfos) : SecurityInfoUtil.getPreferredChipAuthenticationPublicKeyInfo(securityInfos, agreementTypePreference);
    }

    /**
     * Falls back to the 3DES variant of CA for ECDH or DH public keys. Any other public-key OID
     * leaves the result null.
     */
    private static String getAgreementOid(ChipAuthenticationInfo chipAuthenticationInfo, ChipAuthenticationPublicKeyInfo publicKeyInfo) {
        String agreementAlgOID = chipAuthenticationInfo == null ? null : chipAuthenticationInfo.getObjectIdentifier();
        if (agreementAlgOID != null) {
            return agreementAlgOID;
        } else {
            String pubKeyOID = publicKeyInfo.getObjectIdentifier();
            if (SecurityInfo.ID_PK_ECDH.equals(pubKeyOID)) {
                agreementAlgOID = SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC;
            } else if (SecurityInfo.ID_PK_DH.equals(pubKeyOID)) {
                agreementAlgOID = SecurityInfo.ID_CA_DH_3DES_CBC_CBC;
            }
            return agreementAlgOID;
        }
    }

    /**
     * Generates a pair in the chip key's parameters so the agreement can succeed. Setup failures
     * throw IllegalStateException here, instead of returning null as buildCAParameters does.
     */
    private static KeyPair generateEphemeralKeyPair(String agreementAlg, PublicKey otherPublicKey) {
        AlgorithmParameterSpec spec = getKeyAgreementSpec(agreementAlg, otherPublicKey);

        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance(agreementAlg, provider);
        } catch (NoSuchAlgorithmException nsae) {
            throw new IllegalStateException("Cannot create create EC or DH keypair generator", nsae);
        }

        try {
            kpg.initialize(spec);
        } catch (InvalidAlgorithmParameterException iape) {
            throw new IllegalStateException("Cannot initialize keypair generator with controlled parameters", iape);
        }

        return kpg.generateKeyPair();
    }

    /**
     * Pairs the values to send to the chip with the ephemeral private key. The caller needs that
     * private key to derive the same session again.
     */
    public static class CAParameters {
        private final BlindedCAParameters blindedParameters;
        private final PrivateKey ephemeralPrivateKey;

        public CAParameters(BlindedCAParameters blindedParameters, PrivateKey ephemeralPrivateKey) {
            this.blindedParameters = blindedParameters;
            this.ephemeralPrivateKey = ephemeralPrivateKey;
        }

        public BlindedCAParameters getBlindedCAParameters() {
            return blindedParameters;
        }

        public PrivateKey getEphemeralPrivateKey() {
            return ephemeralPrivateKey;
        }
    }
}
