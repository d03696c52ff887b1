package nl.galtatia.logging.data.lds.datagroups.icao;

import lombok.Data;

/**
 * ICAO DG7 (signature) presence.
 */
@Data
public class ICAODG7 {
    private Boolean handwrittenSignaturePresent;
}
