/*
 * Collects DG1 MRZ statistics: identifier counts with their Unicode scripts and blocks, presence
 * flags, a few values such as expiry date and birth year, and four MRZ bit strings.
 */
package nl.galtatia.logging.data.lds.datagroups.icao;

import lombok.Data;

/**
 * ICAO DG1 (MRZ) statistics, and how OCR MRZs compare with it.
 */
@Data
public class ICAODG1 {
    private Boolean primaryIdentifierPresent;
    private Integer primaryIdentifierCount;
    private String primaryIdentifierUnicodeScripts;
    private String primaryIdentifierUnicodeBlocks;
    private Boolean secondaryIdentifierPresent;
    private Integer secondaryIdentifierCount;
    private String secondaryIdentifierUnicodeScripts;
    private String secondaryIdentifierUnicodeBlocks;
    private String dateOfExpiry;
    private String documentCode;
    private Boolean genderPresent;
    /**
     * Gender has three flags, present, unknown and unspecified, and each can be null on its own.
     */
    private Boolean genderUnknown;
    private Boolean genderUnspecified;
    private Boolean issuingStateOrOrganizationEqualsNationality;
    private String issuingStateOrOrganization;
    private Boolean nationalityPresent;
    private Boolean optionalData1Present;
    private Boolean optionalData2Present;
    private Boolean dateOfBirthPresent;
    private String yearOfBirth;
    /**
     * This is one total length, while MRZOCR keeps the line count and line length apart.
     */
    private Integer mrzLength;
    private OCRSubstitutions ocrSubstitutions;
    /**
     * One plain bit string, plus one each named front, back and custom, like LogMessage's three
     * VIZCapture fields.
     */
    private String mrzBitString;
    private String mrzBitStringFront;
    private String mrzBitStringBack;
    private String mrzBitStringCustom;
}
