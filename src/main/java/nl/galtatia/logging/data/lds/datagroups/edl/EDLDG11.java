/*
 * Flags which driving licence DG11 fields are present; bsnIsElevenProof is a separate flag beside
 * bsnPresent.
 */
package nl.galtatia.logging.data.lds.datagroups.edl;

import lombok.Data;

/**
 * Driving licence DG11 presence flags.
 */
@Data
public class EDLDG11 {
    private Boolean bsnPresent;
    private Boolean bsnIsElevenProof;
    private Boolean nationalityPresent;
    private Boolean placeOfBirthPresent;
    private Boolean genderPresent;
    private Boolean nameGBAPresent;
    /**
     * This one ends in Exists, unlike its Present siblings, and Lombok keeps that name in its
     * accessors.
     */
    private Boolean firstNameGBAExists;
    private Boolean firstNameICAOPresent;
}
