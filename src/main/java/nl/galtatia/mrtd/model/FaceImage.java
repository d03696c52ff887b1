package nl.galtatia.mrtd.model;

import java.io.IOException;
import java.io.InputStream;

/**
 * A face image from a document's biometric data group, with the ISO/IEC 19794-5 details of how it
 * was encoded and captured.
 */
public class FaceImage extends Image {

    /**
     * Where the image came from, in the order of the ISO/IEC 19794-5 source type codes.
     */
    public enum SourceType {
        UNSPECIFIED, STATIC_PHOTO_UNKNOWN_SOURCE, STATIC_PHOTO_DIGITAL_CAM, STATIC_PHOTO_SCANNER,
        VIDEO_FRAME_UNKNOWN_SOURCE, VIDEO_FRAME_ANALOG_CAM, VIDEO_FRAME_DIGITAL_CAM, UNKNOWN
    }

    private final ImageDataType imageDataType;
    private final ImageColorSpace colorSpace;
    private final SourceType sourceType;
    private final boolean dereferenceColors;

    /**
     * The MIME type follows from the image data type: image/jpeg or image/jp2.
     */
    public FaceImage(int width, int height, ImageDataType imageDataType, ImageColorSpace colorSpace,
                     SourceType sourceType, InputStream inputStream, boolean dereferenceColors) throws IOException {
        super(width, height, imageDataType == ImageDataType.JPEG2000 ? "image/jp2" : "image/jpeg", inputStream);
        this.imageDataType = imageDataType;
        this.colorSpace = colorSpace;
        this.sourceType = sourceType;
        this.dereferenceColors = dereferenceColors;
    }

    public ImageDataType getImageDataType() {
        return imageDataType;
    }

    public ImageColorSpace getColorSpace() {
        return colorSpace;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    /**
     * Whether the interpreter asked for the colours to be taken from the colour space when shown.
     */
    public boolean isDereferenceColors() {
        return dereferenceColors;
    }
}
