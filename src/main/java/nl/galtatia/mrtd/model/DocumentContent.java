package nl.galtatia.mrtd.model;

import java.util.List;

/**
 * What a chip read found on a document, the part common to all document kinds. Raw values are as
 * stored on the chip; the interpreted ones are formatted for display. The builders of the document
 * kinds fill the fields.
 */
public class DocumentContent {

    protected List<Integer> dataGroupNumbers;
    protected String ldsVersion;
    protected String primaryIdentifier;
    protected String secondaryIdentifier;
    protected String nameOfHolder;
    protected String documentNumber;
    protected String personalNumber;
    protected String issuingCountry;
    protected String interpretedIssuingCountry;
    protected String issuingAuthority;
    protected String dateOfBirth;
    protected String interpretedDateOfBirth;
    protected String dateOfIssue;
    protected String interpretedDateOfIssue;
    protected String dateOfExpiry;
    protected String interpretedDateOfExpiry;

    public List<Integer> getDataGroupNumbers() {
        return dataGroupNumbers;
    }

    public String getLdsVersion() {
        return ldsVersion;
    }

    public String getPrimaryIdentifier() {
        return primaryIdentifier;
    }

    public String getSecondaryIdentifier() {
        return secondaryIdentifier;
    }

    public String getNameOfHolder() {
        return nameOfHolder;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public String getIssuingCountry() {
        return issuingCountry;
    }

    public String getInterpretedIssuingCountry() {
        return interpretedIssuingCountry;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getInterpretedDateOfBirth() {
        return interpretedDateOfBirth;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    public String getInterpretedDateOfIssue() {
        return interpretedDateOfIssue;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public String getInterpretedDateOfExpiry() {
        return interpretedDateOfExpiry;
    }
}
