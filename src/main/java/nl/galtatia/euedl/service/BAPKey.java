package nl.galtatia.euedl.service;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * A BAP key from the scanning area identifier printed on a driving licence (the MRZ-like line).
 * Line breaks and surrounding spaces are dropped; the key seed is the first 16 bytes of the SHA-1
 * hash of what remains.
 */
public class BAPKey implements BAPKeySpec {
    private final String sai;

    public BAPKey(String sai) {
        if (sai == null) {
            throw new IllegalArgumentException("SAI is required");
        }
        this.sai = sai.replace("\n", "").trim();
    }

    @Override
    public String getSAI() {
        return sai;
    }

    @Override
    public String getAlgorithm() {
        return "BAP";
    }

    @Override
    public byte[] getKey() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(sai.getBytes(StandardCharsets.US_ASCII));
            return Arrays.copyOf(hash, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 not available", e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BAPKey && sai.equals(((BAPKey) other).sai);
    }

    @Override
    public int hashCode() {
        return sai.hashCode();
    }
}
