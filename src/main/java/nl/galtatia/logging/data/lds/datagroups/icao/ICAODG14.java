/*
 * Holds DG14's raw bytes and its supported PACE algorithm OIDs.
 */
package nl.galtatia.logging.data.lds.datagroups.icao;

import lombok.Data;

/**
 * ICAO DG14 (security infos).
 */
@Data
public class ICAODG14 {
    private byte[] rawData;
    private String[] supportedPACEAlgorithmOIDs;
}
