/*
 * Keeps one DG2 face image's header values and flags, but no pixel data. The static of factory
 * takes all twenty-six fields in declaration order, colorSpace first and width last.
 */
package nl.galtatia.logging.data.lds.cbeff;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One face image of DG2: its header fields and flags, not the image.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class FaceImageInfo {
    private Integer colorSpace;
    private Integer deviceType;
    private Integer expression;
    private Boolean eyeColorDeclared;
    private Boolean eyeColorOther;
    private Boolean eyeColorUnknown;
    private Boolean eyeColorUnspecified;
    private Integer faceImageType;
    private Integer featureMask;
    /**
     * Lombok's equals compares this list element by element, using FeaturePoint's own generated
     * equals.
     */
    private List<FeaturePoint> featurePoints;
    private Boolean genderDeclared;
    private Boolean genderUnknown;
    private Boolean genderUnspecified;
    private Boolean hairColorDeclared;
    private Boolean hairColorOther;
    private Boolean hairColorUnknown;
    private Boolean hairColorUnspecified;
    /**
     * Height and width sit apart in the field order, so of takes them as its eighteenth and
     * twenty-sixth arguments.
     */
    private Integer height;
    private Integer imageLength;
    private String mimeType;
    private PoseAngle poseAngle;
    private PoseAngleUncertainty poseAngleUncertainty;
    private Integer quality;
    private Long recordLength;
    private Integer sourceType;
    private Integer width;
}
