/*
 * Immutable holder of an active authentication public key and its digest and signature algorithm
 * names, stored as given with no checks, so null values are accepted.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * The public key (from DG15) and algorithms used for active authentication.
 */
public class AAConfig implements Serializable {
    private final PublicKey publicKey;
    private final String digestAlgorithm;
    private final String signatureAlgorithm;

    public AAConfig(PublicKey publicKey, String digestAlgorithm, String signatureAlgorithm) {
        this.publicKey = publicKey;
        this.digestAlgorithm = digestAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
}
