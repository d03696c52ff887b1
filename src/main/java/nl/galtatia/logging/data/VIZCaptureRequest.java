/*
 * States what one VIZ capture asked for: require flags for face image, MRZ, QR code, no finger, no
 * glare and sharpness, and allow flags that let some requirements be disregarded or lowered.
 */
package nl.galtatia.logging.data;

import lombok.Data;

/**
 * What a VIZ capture asked for.
 */
@Data
public class VIZCaptureRequest {
    private Boolean allowDisregardingFaceImageRequirement;
    private Boolean allowDisregardingMRZRequirement;
    private Boolean allowDisregardingQRCodeRequirement;
    private Boolean allowLoweringQualityRequirements;
    /**
     * A Long, so an unset delay stays null instead of zero.
     */
    private Long allowManualCaptureAfter;
    private String description;
    private String mrzValidation;
    private Boolean requireFaceImage;
    private Boolean requireMRZ;
    private Boolean requireNoFingerOnDocument;
    private Boolean requireNoGlareOnDocument;
    private Boolean requireQRCode;
    private Boolean requireSharpImage;
}
