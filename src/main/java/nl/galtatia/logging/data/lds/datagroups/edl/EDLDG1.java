/*
 * Records driving licence DG1 statistics: presence flags for names, birth place and document
 * number, plus year of birth, issuer and dates.
 */
package nl.galtatia.logging.data.lds.datagroups.edl;

import lombok.Data;

/**
 * Driving licence DG1 statistics.
 */
@Data
public class EDLDG1 {
    private String chipIdentifier;
    private String countryCode;
    private Boolean birthPlaceExists;
    private Boolean documentNumberExists;
    private Boolean givenNamesExists;
    private Boolean lastNameExists;
    private Integer yearOfBirth;
    private String issuer;
    /**
     * The dates are Longs here, while ICAODG1 keeps its expiry date as a String.
     */
    private Long dateOfExpiry;
    private Long dateOfIssue;
}
