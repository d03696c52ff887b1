/*
 * Bundles three QualityCriterion checks on a captured image, for finger, glare and sharpness, each
 * null until set.
 */
package nl.galtatia.mrtd.model;

/**
 * The quality checks on a captured image.
 */
public class QualityCriteria {

    /**
     * Nothing here combines the three checks; each keeps its own required flag and result.
     */
    private QualityCriterion noFinger;
    private QualityCriterion noGlare;
    private QualityCriterion sharpImage;

    public QualityCriterion getNoFinger() {
        return noFinger;
    }

    public void setNoFinger(QualityCriterion noFinger) {
        this.noFinger = noFinger;
    }

    public QualityCriterion getNoGlare() {
        return noGlare;
    }

    public void setNoGlare(QualityCriterion noGlare) {
        this.noGlare = noGlare;
    }

    public QualityCriterion getSharpImage() {
        return sharpImage;
    }

    public void setSharpImage(QualityCriterion sharpImage) {
        this.sharpImage = sharpImage;
    }
}
