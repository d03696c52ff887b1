package nl.galtatia.logging.data;

import lombok.Data;

/**
 * What is known of the chip: its tag technologies, whether it was read, extended length support.
 */
@Data
public class Chip {
    private Boolean chipRead;
    private ChipType[] chipTypes;
    private Boolean extendedLengthAPDUSupported;
}
