/*
 * Builder for ICAODocumentContent: the inherited with-methods fill the common fields and the ones
 * here fill the ICAO fields, all on the single content object the builder owns. build() uses the
 * base copy(), which gives the copy its own image lists but shares the String lists and every
 * other reference.
 */
package nl.galtatia.mrtd.model;

import java.util.List;

/**
 * Builds the content of an ICAO document from its interpreted data groups.
 */
public class ICAODocumentContentBuilder extends DocumentContentBuilder<ICAODocumentContent, ICAODocumentContentBuilder> {

    public ICAODocumentContentBuilder() {
        super(new ICAODocumentContent());
    }

    /**
     * Each method here returns this instead of going through self(), since the builder's type is
     * already concrete. The order of calls does not matter, as each one writes a separate field.
     */
    public ICAODocumentContentBuilder withDocumentCode(String documentCode) {
        content.documentCode = documentCode;
        return this;
    }

    public ICAODocumentContentBuilder withUnicodeVersion(String unicodeVersion) {
        content.unicodeVersion = unicodeVersion;
        return this;
    }

    public ICAODocumentContentBuilder withMRZPrimaryIdentifier(String mrzPrimaryIdentifier) {
        content.mrzPrimaryIdentifier = mrzPrimaryIdentifier;
        return this;
    }

    public ICAODocumentContentBuilder withMRZSecondaryIdentifier(String mrzSecondaryIdentifier) {
        content.mrzSecondaryIdentifier = mrzSecondaryIdentifier;
        return this;
    }

    public ICAODocumentContentBuilder withNationality(String nationality) {
        content.nationality = nationality;
        return this;
    }

    public ICAODocumentContentBuilder withInterpretedNationality(String interpretedNationality) {
        content.interpretedNationality = interpretedNationality;
        return this;
    }

    /**
     * Stores the gender as given; passing null leaves the content without a gender.
     */
    public ICAODocumentContentBuilder withGender(ICAODocumentContent.Gender gender) {
        content.gender = gender;
        return this;
    }

    public ICAODocumentContentBuilder withOptionalData(String optionalData) {
        content.optionalData = optionalData;
        return this;
    }

    public ICAODocumentContentBuilder withOptionalData2(String optionalData2) {
        content.optionalData2 = optionalData2;
        return this;
    }

    public ICAODocumentContentBuilder withMRZString(String mrzString) {
        content.mrzString = mrzString;
        return this;
    }

    /**
     * Writes the custodian field despite the longer method name; getCustodian reads it back.
     */
    public ICAODocumentContentBuilder withCustodianInformation(String custodian) {
        content.custodian = custodian;
        return this;
    }

    /**
     * The list is stored as given, not copied, so the caller's later changes show in the content
     * and in contents already built. The same holds for the address and place of birth lists.
     */
    public ICAODocumentContentBuilder withOtherNames(List<String> otherNames) {
        content.otherNames = otherNames;
        return this;
    }

    public ICAODocumentContentBuilder withPermanentAddress(List<String> permanentAddress) {
        content.permanentAddress = permanentAddress;
        return this;
    }

    public ICAODocumentContentBuilder withPlaceOfBirth(List<String> placeOfBirth) {
        content.placeOfBirth = placeOfBirth;
        return this;
    }

    public ICAODocumentContentBuilder withProfession(String profession) {
        content.profession = profession;
        return this;
    }

    public ICAODocumentContentBuilder withTelephone(String telephone) {
        content.telephone = telephone;
        return this;
    }

    public ICAODocumentContentBuilder withTitle(String title) {
        content.title = title;
        return this;
    }
}
