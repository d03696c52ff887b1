/*
 * Collects MRZ OCR statistics as Lombok data, mostly presence flags and counts, with three flags
 * on where the access key came from; VIZCaptureResult.ocrResult and LogMessage reuse this type.
 */
package nl.galtatia.logging.data;

import lombok.Data;

/**
 * Statistics of an MRZ read by OCR, and how the access key was got.
 */
@Data
public class MRZOCR {
    private String dateOfExpiry;
    private Boolean dateOfBirthPresent;
    private String documentCode;
    private String documentType;
    private String documentVersion;
    private Boolean genderPresent;
    private String issuingStateOrOrganization;
    private Boolean issuingStateOrOrganizationEqualsNationality;
    /**
     * Lombok keeps this spelling, so the accessors are getManualkeyUsed and setManualkeyUsed.
     */
    private Boolean manualkeyUsed;
    /**
     * Line count and line length are kept apart here, while ICAODG1 stores one total length.
     */
    private Integer mrzLineCount;
    private Integer mrzLineLength;
    private Boolean nationalityPresent;
    private Boolean ocrUsed;
    private Boolean optionalData1Present;
    private Boolean optionalData2Present;
    private Integer primaryIdentifierCount;
    private Boolean primaryIdentifierPresent;
    private Boolean qrUsed;
    private Integer secondaryIdentifierCount;
    private Boolean secondaryIdentifierPresent;
    private String yearOfBirth;
}
