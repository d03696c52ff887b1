/*
 * Holds EF.COM's LDS version, Unicode version and tag list.
 */
package nl.galtatia.logging.data.lds.datagroups.icao;

import lombok.Data;

/**
 * ICAO EF.COM.
 */
@Data
public class ICAOEFCOM {
    private String LDSVersion;
    private String unicodeVersion;
    private String tagList;
}
