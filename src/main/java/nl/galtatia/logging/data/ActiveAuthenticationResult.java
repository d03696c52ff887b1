package nl.galtatia.logging.data;

import lombok.Data;

/**
 * Challenge, response and configuration of active authentication.
 */
@Data
public class ActiveAuthenticationResult {
    private AAConfig AAConfig;
    private byte[] challenge;
    private byte[] response;
}
