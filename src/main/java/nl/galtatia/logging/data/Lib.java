package nl.galtatia.logging.data;

import lombok.Data;

/**
 * The library versions and configuration of the read.
 */
@Data
public class Lib {
    private String coreVersion;
    private String mobileCountryCode;
    private MRTDConfiguration mrtdConfiguration;
    private String nfcVersion;
    private String ocrVersion;
}
