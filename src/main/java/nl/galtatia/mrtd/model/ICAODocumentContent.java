/*
 * Holds the ICAO-specific fields of a chip read on top of the DocumentContent base. The fields are
 * package-private, so ICAODocumentContentBuilder writes them directly and only the getters are
 * public. The class does not override copy(), so a built copy shares the three String lists with
 * the builder's content; the builder only ever replaces those lists, never changes them in place.
 */
package nl.galtatia.mrtd.model;

import java.util.List;

/**
 * What a chip read found on an ICAO document (passport, ID card): the MRZ of DG1 and the additional
 * personal and document details of DG11 and DG12.
 */
public class ICAODocumentContent extends DocumentContent {

    /**
     * The holder's sex as in the MRZ.
     */
    public enum Gender {
        /**
         * UNSPECIFIED and UNKNOWN are distinct constants, so a switch over Gender needs a case for
         * each.
         */
        MALE, FEMALE, UNSPECIFIED, UNKNOWN
    }

    String documentCode;
    String unicodeVersion;
    /**
     * The names as in the MRZ, kept apart from the base class's primaryIdentifier and
     * secondaryIdentifier, which have their own builder methods.
     */
    String mrzPrimaryIdentifier;
    String mrzSecondaryIdentifier;
    /**
     * This raw code is what ConsolidatedDocumentContentContributor copies into the consolidated
     * data; interpretedNationality is its display form.
     */
    String nationality;
    String interpretedNationality;
    Gender gender;
    String optionalData;
    String optionalData2;
    String mrzString;
    String custodian;
    List<String> otherNames;
    List<String> permanentAddress;
    List<String> placeOfBirth;
    String profession;
    String telephone;
    String title;

    public String getDocumentCode() {
        return documentCode;
    }

    public String getUnicodeVersion() {
        return unicodeVersion;
    }

    public String getMRZPrimaryIdentifier() {
        return mrzPrimaryIdentifier;
    }

    public String getMRZSecondaryIdentifier() {
        return mrzSecondaryIdentifier;
    }

    public String getNationality() {
        return nationality;
    }

    public String getInterpretedNationality() {
        return interpretedNationality;
    }

    public Gender getGender() {
        return gender;
    }

    public String getOptionalData() {
        return optionalData;
    }

    public String getOptionalData2() {
        return optionalData2;
    }

    public String getMRZString() {
        return mrzString;
    }

    public String getCustodian() {
        return custodian;
    }

    public List<String> getOtherNames() {
        return otherNames;
    }

    public List<String> getPermanentAddress() {
        return permanentAddress;
    }

    public List<String> getPlaceOfBirth() {
        return placeOfBirth;
    }

    public String getProfession() {
        return profession;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTitle() {
        return title;
    }
}
