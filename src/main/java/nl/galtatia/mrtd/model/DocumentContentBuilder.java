/*
 * Fluent base for the content builders. A subclass names itself as B and passes a fresh content
 * object to the constructor; each with-method writes one field of that object and returns the
 * builder, and build() returns a copy. Because the builder keeps its own content, it can go on
 * being called after build() as more data groups come in, and each build() is a snapshot of what
 * was set so far.
 */
package nl.galtatia.mrtd.model;

import java.util.Date;
import java.util.List;

/**
 * The part of the document content builders common to all document kinds. Each with-method sets a
 * field of the content being built and returns the builder; build() hands out a copy, so the
 * builder can go on being filled as more data groups arrive.
 */
public abstract class DocumentContentBuilder<C extends DocumentContent, B extends DocumentContentBuilder<C, B>> {

    /**
     * The one content object this builder fills for its whole life; only copies of it are handed
     * out, never the object itself.
     */
    protected final C content;

    protected DocumentContentBuilder(C content) {
        this.content = content;
    }

    /**
     * The cast to B lets the inherited with-methods return the subclass type, so a chain of calls
     * can reach subclass methods. It relies on each subclass passing itself as B.
     */
    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /**
     * Example: withFaceImage(a) then build() gives X with [a]; a later withFaceImage(b) leaves X
     * at [a], while the next build() gives [a, b].
     */
    @SuppressWarnings("unchecked")
    public C build() {
        return (C) content.copy();
    }

    /**
     * The list is stored as given, not copied, so the caller's later changes to it show in the
     * content and in every copy built from it.
     */
    public B withDataGroupNumbers(List<Integer> dataGroupNumbers) {
        content.dataGroupNumbers = dataGroupNumbers;
        return self();
    }

    public B withLDSVersion(String ldsVersion) {
        content.ldsVersion = ldsVersion;
        return self();
    }

    public B withPrimaryIdentifier(String primaryIdentifier) {
        content.primaryIdentifier = primaryIdentifier;
        return self();
    }

    public B withSecondaryIdentifier(String secondaryIdentifier) {
        content.secondaryIdentifier = secondaryIdentifier;
        return self();
    }

    public B withNameOfHolder(String nameOfHolder) {
        content.nameOfHolder = nameOfHolder;
        return self();
    }

    public B withDocumentNumber(String documentNumber) {
        content.documentNumber = documentNumber;
        return self();
    }

    public B withPersonalNumber(String personalNumber) {
        content.personalNumber = personalNumber;
        return self();
    }

    public B withIssuingCountry(String issuingCountry) {
        content.issuingCountry = issuingCountry;
        return self();
    }

    public B withInterpretedIssuingCountry(String interpretedIssuingCountry) {
        content.interpretedIssuingCountry = interpretedIssuingCountry;
        return self();
    }

    public B withIssuingAuthority(String issuingAuthority) {
        content.issuingAuthority = issuingAuthority;
        return self();
    }

    public B withDateOfBirth(String dateOfBirth) {
        content.dateOfBirth = dateOfBirth;
        return self();
    }

    public B withFullDateOfBirth(Date fullDateOfBirth) {
        content.fullDateOfBirth = fullDateOfBirth;
        return self();
    }

    public B withInterpretedDateOfBirth(String interpretedDateOfBirth) {
        content.interpretedDateOfBirth = interpretedDateOfBirth;
        return self();
    }

    public B withDateOfIssue(String dateOfIssue) {
        content.dateOfIssue = dateOfIssue;
        return self();
    }

    public B withInterpretedDateOfIssue(String interpretedDateOfIssue) {
        content.interpretedDateOfIssue = interpretedDateOfIssue;
        return self();
    }

    public B withDateOfExpiry(String dateOfExpiry) {
        content.dateOfExpiry = dateOfExpiry;
        return self();
    }

    public B withInterpretedDateOfExpiry(String interpretedDateOfExpiry) {
        content.interpretedDateOfExpiry = interpretedDateOfExpiry;
        return self();
    }

    /**
     * Empties the list in place. Call it before adding the images of a data group read again,
     * since withFaceImage only appends and would otherwise keep the earlier ones too.
     */
    public B clearFaceImages() {
        content.faceImages.clear();
        return self();
    }

    public B withFaceImage(FaceImage faceImage) {
        content.faceImages.add(faceImage);
        return self();
    }

    public B clearSignatureImages() {
        content.signatureImages.clear();
        return self();
    }

    public B withSignatureImage(Image signatureImage) {
        content.signatureImages.add(signatureImage);
        return self();
    }
}
