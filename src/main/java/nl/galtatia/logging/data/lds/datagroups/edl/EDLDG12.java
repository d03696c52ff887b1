/*
 * Holds driving licence DG12 statistics as three nullable fields.
 */
package nl.galtatia.logging.data.lds.datagroups.edl;

import lombok.Data;

/**
 * Driving licence DG12 statistics.
 */
@Data
public class EDLDG12 {
    private String method;
    private Integer saiLength;
    private String saiBitString;
}
