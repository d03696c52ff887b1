package nl.galtatia.logging.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Active authentication algorithms and the chip's public key (encoded).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class AAConfig {
    private String digestAlgorithm;
    private byte[] publicKey;
    private String signatureAlgorithm;
}
