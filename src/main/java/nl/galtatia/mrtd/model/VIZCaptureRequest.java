/*
 * Mutable bean listing the conditions a visual-zone capture was asked to meet: the image qualities
 * and content it requires, which of those may be relaxed, the manual-capture threshold and the MRZ
 * validation mode. Every flag is a boxed Boolean, so each has three states: true, false, and null
 * for not set. Unboxing a flag without a null check throws a NullPointerException when the flag
 * was never set.
 */
package nl.galtatia.mrtd.model;

/**
 * What a capture of the visual zone asked for.
 */
public class VIZCaptureRequest {

    private String description;
    /**
     * Image-quality requirements: sharpness, no glare and no finger on the document.
     */
    private Boolean requireSharpImage;
    private Boolean requireNoGlareOnDocument;
    private Boolean requireNoFingerOnDocument;
    /**
     * Content requirements. The MRZ, QR code and face image each pair with an allowDisregarding
     * flag below, but the class does not link them, so an allow flag can be set while its
     * requirement is false or null.
     */
    private Boolean requireMRZ;
    private Boolean requireQRCode;
    private Boolean requireFaceImage;
    /**
     * Permissions to relax the requirements above. They are stored beside those requirements and
     * are not checked against them.
     */
    private Boolean allowLoweringQualityRequirements;
    private Boolean allowDisregardingMRZRequirement;
    private Boolean allowDisregardingQRCodeRequirement;
    private Boolean allowDisregardingFaceImageRequirement;
    /**
     * Boxed Long, so null means no value was given. The class fixes no unit for this value.
     */
    private Long allowManualCaptureAfter;
    private MRZValidation mrzValidation;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getRequireSharpImage() {
        return requireSharpImage;
    }

    public void setRequireSharpImage(Boolean requireSharpImage) {
        this.requireSharpImage = requireSharpImage;
    }

    public Boolean getRequireNoGlareOnDocument() {
        return requireNoGlareOnDocument;
    }

    public void setRequireNoGlareOnDocument(Boolean requireNoGlareOnDocument) {
        this.requireNoGlareOnDocument = requireNoGlareOnDocument;
    }

    public Boolean getRequireNoFingerOnDocument() {
        return requireNoFingerOnDocument;
    }

    public void setRequireNoFingerOnDocument(Boolean requireNoFingerOnDocument) {
        this.requireNoFingerOnDocument = requireNoFingerOnDocument;
    }

    public Boolean getRequireMRZ() {
        return requireMRZ;
    }

    public void setRequireMRZ(Boolean requireMRZ) {
        this.requireMRZ = requireMRZ;
    }

    public Boolean getRequireQRCode() {
        return requireQRCode;
    }

    public void setRequireQRCode(Boolean requireQRCode) {
        this.requireQRCode = requireQRCode;
    }

    public Boolean getRequireFaceImage() {
        return requireFaceImage;
    }

    public void setRequireFaceImage(Boolean requireFaceImage) {
        this.requireFaceImage = requireFaceImage;
    }

    public Boolean getAllowLoweringQualityRequirements() {
        return allowLoweringQualityRequirements;
    }

    public void setAllowLoweringQualityRequirements(Boolean allowLoweringQualityRequirements) {
        this.allowLoweringQualityRequirements = allowLoweringQualityRequirements;
    }

    public Boolean getAllowDisregardingMRZRequirement() {
        return allowDisregardingMRZRequirement;
    }

    public void setAllowDisregardingMRZRequirement(Boolean allowDisregardingMRZRequirement) {
        this.allowDisregardingMRZRequirement = allowDisregardingMRZRequirement;
    }

    public Boolean getAllowDisregardingQRCodeRequirement() {
        return allowDisregardingQRCodeRequirement;
    }

    public void setAllowDisregardingQRCodeRequirement(Boolean allowDisregardingQRCodeRequirement) {
        this.allowDisregardingQRCodeRequirement = allowDisregardingQRCodeRequirement;
    }

    public Boolean getAllowDisregardingFaceImageRequirement() {
        return allowDisregardingFaceImageRequirement;
    }

    public void setAllowDisregardingFaceImageRequirement(Boolean allowDisregardingFaceImageRequirement) {
        this.allowDisregardingFaceImageRequirement = allowDisregardingFaceImageRequirement;
    }

    public Long getAllowManualCaptureAfter() {
        return allowManualCaptureAfter;
    }

    public void setAllowManualCaptureAfter(Long allowManualCaptureAfter) {
        this.allowManualCaptureAfter = allowManualCaptureAfter;
    }

    public MRZValidation getMrzValidation() {
        return mrzValidation;
    }

    public void setMrzValidation(MRZValidation mrzValidation) {
        this.mrzValidation = mrzValidation;
    }

    /**
     * NONE and VALID are the two validation modes. A null mrzValidation field is a separate, unset
     * state.
     */
    public enum MRZValidation {
        NONE, VALID
    }
}
