/*
 * Records how the OCR scanner was set up. Diligence, focus mode and scale mode are free strings, a
 * flag tells whether the default correctness criterion was used, and a collection holds the
 * allowed Dimension sizes. All fields are nullable and stored as given.
 */
package nl.galtatia.mrtd.model;

import java.util.Collection;

/**
 * How the OCR scanner was configured.
 */
public class OCRConfiguration {

    /**
     * These are plain strings rather than enums, so any value is accepted and callers must compare
     * the text exactly.
     */
    private String diligence;
    private String focusMode;
    private String scaleMode;
    private Boolean defaultCorrectnessCriterionUsed;
    private Collection<Dimension> allowedSizes;

    public String getDiligence() {
        return diligence;
    }

    public void setDiligence(String diligence) {
        this.diligence = diligence;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public String getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(String scaleMode) {
        this.scaleMode = scaleMode;
    }

    public Boolean getDefaultCorrectnessCriterionUsed() {
        return defaultCorrectnessCriterionUsed;
    }

    public void setDefaultCorrectnessCriterionUsed(Boolean defaultCorrectnessCriterionUsed) {
        this.defaultCorrectnessCriterionUsed = defaultCorrectnessCriterionUsed;
    }

    public Collection<Dimension> getAllowedSizes() {
        return allowedSizes;
    }

    public void setAllowedSizes(Collection<Dimension> allowedSizes) {
        this.allowedSizes = allowedSizes;
    }
}
