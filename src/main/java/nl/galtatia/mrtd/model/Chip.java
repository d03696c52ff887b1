/*
 * Mutable record of the session's chip, filled through its setters; every field starts null and
 * stays null until set.
 */
package nl.galtatia.mrtd.model;

import java.util.Set;

/**
 * The chip found in a session: its NFC technologies and whether it was read.
 */
public class Chip {

    /**
     * A Set, so each ChipType appears at most once.
     */
    private Set<ChipType> chipTypes;
    /**
     * Boxed rather than boolean, so null (not yet set) stays apart from false; unboxing it while
     * null throws NullPointerException.
     */
    private Boolean chipRead;
    private Boolean extendedLengthAPDUSupported;

    public Set<ChipType> getChipTypes() {
        return chipTypes;
    }

    public void setChipTypes(Set<ChipType> chipTypes) {
        this.chipTypes = chipTypes;
    }

    public Boolean getChipRead() {
        return chipRead;
    }

    public void setChipRead(Boolean chipRead) {
        this.chipRead = chipRead;
    }

    public Boolean getExtendedLengthAPDUSupported() {
        return extendedLengthAPDUSupported;
    }

    public void setExtendedLengthAPDUSupported(Boolean extendedLengthAPDUSupported) {
        this.extendedLengthAPDUSupported = extendedLengthAPDUSupported;
    }
}
