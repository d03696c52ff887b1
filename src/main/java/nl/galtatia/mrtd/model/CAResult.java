package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The outcome of chip authentication: the chip key id, the terminal's ephemeral key pair, the
 * protocol OID and, for blinded chip authentication, the chip's encrypted response.
 */
public class CAResult implements Serializable {
    private final BigInteger keyId;
    private final PublicKey pcdPublicKey;
    private final PrivateKey pcdPrivateKey;
    private final String oid;
    private final byte[] encryptedResponse;

    public CAResult(BigInteger keyId, PublicKey pcdPublicKey, PrivateKey pcdPrivateKey, String oid, byte[] encryptedResponse) {
        this.keyId = keyId;
        this.pcdPublicKey = pcdPublicKey;
        this.pcdPrivateKey = pcdPrivateKey;
        this.oid = oid;
        this.encryptedResponse = encryptedResponse;
    }

    public BigInteger getKeyId() {
        return keyId;
    }

    public PublicKey getPCDPublicKey() {
        return pcdPublicKey;
    }

    public PrivateKey getPCDPrivateKey() {
        return pcdPrivateKey;
    }

    public String getOid() {
        return oid;
    }

    public byte[] getEncryptedResponse() {
        return encryptedResponse;
    }
}
