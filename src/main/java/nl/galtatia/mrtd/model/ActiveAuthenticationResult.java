/*
 * Holds the active authentication configuration, the challenge sent and the chip's response. The
 * arrays are kept and returned as the same references, so changing a returned array changes this
 * result.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The challenge sent for active authentication and the chip's response to it.
 */
public class ActiveAuthenticationResult implements Serializable {
    private final AAConfig aaConfig;
    private final byte[] challenge;
    private final byte[] response;

    public ActiveAuthenticationResult(AAConfig aaConfig, byte[] challenge, byte[] response) {
        this.aaConfig = aaConfig;
        this.challenge = challenge;
        this.response = response;
    }

    public AAConfig getAAConfig() {
        return aaConfig;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public byte[] getResponse() {
        return response;
    }
}
