/*
 * Holds the chip-read configuration as Lombok data; all eleven fields are boxed, so an option
 * never set reads as null, not false.
 */
package nl.galtatia.logging.data;

import lombok.Data;

/**
 * The chip-read configuration, and the read request options logged beside it.
 */
@Data
public class MRTDConfiguration {
    /**
     * The preference and priority values are free strings, and nothing here limits them.
     */
    private String accessControlPreference;
    private String accessControlPriority;
    private Boolean aaEnabled;
    private Boolean allowResumeNFCReading;
    private Boolean bacByDefaultEnabled;
    private String documentType;
    private Boolean dscsEnabled;
    private Boolean eaccaEnabled;
    private String extendedLengthAPDUPreference;
    private Boolean extendedLengthAPDUEnabled;
    private Boolean paceEnabled;
}
