/*
 * Records the reading device as Lombok getters and setters over boxed fields, so any value left
 * unset reads as null.
 */
package nl.galtatia.logging.data;

import lombok.Data;

/**
 * The device that ran the read.
 */
@Data
public class DeviceInfo {
    private String brand;
    private Boolean canReadNFC;
    private Boolean extendedLengthApduSupported;
    private String manufacturer;
    /**
     * An Integer, not int, so a missing length stays null rather than zero.
     */
    private Integer maxTransceiveLength;
    private String model;
    private String osVersion;
    private String platform;
}
