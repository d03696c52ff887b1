/*
 * Builder for EDLDocumentContent: the inherited with-methods set the common fields and the ones
 * here set the licence fields. build() goes through EDLDocumentContent.copy(), which also gives
 * the copy its own categories list, so categories added after a build do not reach contents
 * already handed out.
 */
package nl.galtatia.mrtd.model;

import java.util.Date;

/**
 * Builds the content of an EU driving licence from its interpreted data groups.
 */
public class EDLDocumentContentBuilder extends DocumentContentBuilder<EDLDocumentContent, EDLDocumentContentBuilder> {

    public EDLDocumentContentBuilder() {
        super(new EDLDocumentContent());
    }

    /**
     * Returns this directly; the type is already the concrete builder, so no self() cast is
     * needed.
     */
    public EDLDocumentContentBuilder withFullDateOfIssue(Date fullDateOfIssue) {
        content.fullDateOfIssue = fullDateOfIssue;
        return this;
    }

    public EDLDocumentContentBuilder withFullDateOfExpiry(Date fullDateOfExpiry) {
        content.fullDateOfExpiry = fullDateOfExpiry;
        return this;
    }

    public EDLDocumentContentBuilder withPlaceOfBirth(String placeOfBirth) {
        content.placeOfBirth = placeOfBirth;
        return this;
    }

    public EDLDocumentContentBuilder withPlaceOfBirthAlt(String placeOfBirthAlt) {
        content.placeOfBirthAlt = placeOfBirthAlt;
        return this;
    }

    public EDLDocumentContentBuilder withCountryOfBirth(String countryOfBirth) {
        content.countryOfBirth = countryOfBirth;
        return this;
    }

    public EDLDocumentContentBuilder withSAIString(String saiString) {
        content.saiString = saiString;
        return this;
    }

    public EDLDocumentContentBuilder withSAIType(String saiType) {
        content.saiType = saiType;
        return this;
    }

    /**
     * Empties the categories in place. Call it before adding the categories of a DG1 read again,
     * since withCategory only appends.
     */
    public EDLDocumentContentBuilder clearCategories() {
        content.categories.clear();
        return this;
    }

    public EDLDocumentContentBuilder withCategory(CategoryInfo category) {
        content.categories.add(category);
        return this;
    }
}
