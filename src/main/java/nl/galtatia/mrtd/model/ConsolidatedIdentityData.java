package nl.galtatia.mrtd.model;

/**
 * The holder's identity as gathered from the sources of a session (so far the chip's document
 * content), one value per item.
 */
public class ConsolidatedIdentityData {

    String primaryIdentifier;
    String secondaryIdentifier;
    String dateOfBirth;
    String documentNumber;
    String issuingCountry;
    String dateOfExpiry;
    String nationality;
    FaceImage faceImage;

    public String getPrimaryIdentifier() {
        return primaryIdentifier;
    }

    public String getSecondaryIdentifier() {
        return secondaryIdentifier;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getIssuingCountry() {
        return issuingCountry;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public String getNationality() {
        return nationality;
    }

    public FaceImage getFaceImage() {
        return faceImage;
    }
}
