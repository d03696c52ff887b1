/*
 * Base content of a chip read, shared by the ICAO and EU driving licence kinds. Builders in this
 * package write the protected fields directly and call copy() to hand out snapshots; a subclass
 * that adds lists overrides copy() to give those lists their own copies too. The getters return
 * the live fields, lists included, so a caller that changes a returned list changes the content.
 */
package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What a chip read found on a document, the part common to all document kinds. Raw values are as
 * stored on the chip; the interpreted ones are formatted for display. The builders of the document
 * kinds fill the fields.
 */
public class DocumentContent implements Cloneable {

    /**
     * Set by reference from the builder. copy() does not duplicate this list, so a copy shares it
     * with the original.
     */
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
    protected Date fullDateOfBirth;
    /**
     * Both image lists start empty rather than null, so isEmpty() and get(0) checks need no null
     * test; the builder appends to and clears them in place.
     */
    protected List<FaceImage> faceImages = new ArrayList<>();
    protected List<Image> signatureImages = new ArrayList<>();

    /**
     * A copy whose lists are its own, so a builder can go on filling the original.
     */
    protected DocumentContent copy() {
        // clone() gives a field-by-field copy. Without the two new lists, the copy and the
        // original would share one image list, and images the builder adds later would show up in
        // contents already handed out.
        try {
            DocumentContent copy = (DocumentContent) clone();
            copy.faceImages = new ArrayList<>(faceImages);
            copy.signatureImages = new ArrayList<>(signatureImages);
            return copy;
        } catch (CloneNotSupportedException e) {
            // DocumentContent implements Cloneable, so clone() does not throw here; the catch only
            // satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }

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

    public Date getFullDateOfBirth() {
        return fullDateOfBirth;
    }

    public List<FaceImage> getFaceImages() {
        return faceImages;
    }

    public List<Image> getSignatureImages() {
        return signatureImages;
    }
}
