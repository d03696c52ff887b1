package nl.galtatia.logging.data;

import lombok.Data;

/**
 * Image quality criteria of a capture.
 */
@Data
public class QualityCriteria {
    private QualityCriterion noFinger;
    private QualityCriterion noGlare;
    private QualityCriterion sharpImage;
}
