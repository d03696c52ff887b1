/*
 * Holds a driving licence EF.COM's LDS version and tag list.
 */
package nl.galtatia.logging.data.lds.datagroups.edl;

import lombok.Data;

/**
 * Driving licence EF.COM.
 */
@Data
public class EDLEFCOM {
    private String LDSVersion;
    private String tagList;
}
