/*
 * Keeps a security object as read: its raw bytes, sixteen hash fields from dg1hash to dg16hash,
 * algorithm names, and the signing certificate as bytes with a separate error string.
 */
package nl.galtatia.logging.data.lds.datagroups;

import lombok.Data;

/**
 * The document security object: hashes, algorithms and signer, as read.
 */
@Data
public class EFSOD {
    private byte[] rawData;
    /**
     * Each hash is a byte array, and Lombok's equals and hashCode compare arrays by content rather
     * than by reference.
     */
    private byte[] dg1hash;
    private byte[] dg2hash;
    private byte[] dg3hash;
    private byte[] dg4hash;
    private byte[] dg5hash;
    private byte[] dg6hash;
    private byte[] dg7hash;
    private byte[] dg8hash;
    private byte[] dg9hash;
    private byte[] dg10hash;
    private byte[] dg11hash;
    private byte[] dg12hash;
    private byte[] dg13hash;
    private byte[] dg14hash;
    private byte[] dg15hash;
    private byte[] dg16hash;
    private String digestAlgorithm;
    private String digestEncryptionAlgorithm;
    private byte[] docSigningCertificate;
    private String docSigningCertificateError;
    private byte[] encryptedDigest;
    private byte[] issuerX500Principal;
    private String ldsVersion;
    private String serialNumber;
    private String signerInfoDigestAlgorithm;
    private String unicodeVersion;
}
