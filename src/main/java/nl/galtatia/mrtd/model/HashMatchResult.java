package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The hash of a data group as stored in EF.SOd next to the hash computed over the bytes read.
 */
public class HashMatchResult implements Serializable {
    private final byte[] storedHash;
    private final byte[] computedHash;

    public HashMatchResult(byte[] storedHash, byte[] computedHash) {
        this.storedHash = storedHash;
        this.computedHash = computedHash;
    }

    public byte[] getStoredHash() {
        return storedHash;
    }

    public byte[] getComputedHash() {
        return computedHash;
    }

    /** Whether both hashes are there and equal. */
    public boolean isMatch() {
        return storedHash != null && computedHash != null && Arrays.equals(storedHash, computedHash);
    }
}
