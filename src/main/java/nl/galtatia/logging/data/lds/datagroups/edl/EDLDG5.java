package nl.galtatia.logging.data.lds.datagroups.edl;

import lombok.Data;

/**
 * Driving licence DG5 (signature image) statistics.
 */
@Data
public class EDLDG5 {
    private Integer imageLength;
    private String mimeType;
}
