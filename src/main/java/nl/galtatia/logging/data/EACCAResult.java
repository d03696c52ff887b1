package nl.galtatia.logging.data;

import lombok.Data;

/**
 * The chip authentication outcome.
 */
@Data
public class EACCAResult {
    private byte[] keyHash;
    private String keyId;
    private String OID;
}
