package nl.galtatia.logging.data.lds.datagroups.icao;

import lombok.Data;

/**
 * ICAO DG15 (active authentication public key).
 */
@Data
public class ICAODG15 {
    private byte[] rawData;
    private String typeOfPublicKey;
}
