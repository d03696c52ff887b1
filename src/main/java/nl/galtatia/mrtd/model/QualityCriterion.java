/*
 * Pairs a required flag with a PASSED or FAILED result for one image check; both are nullable.
 */
package nl.galtatia.mrtd.model;

/**
 * One quality check on a captured image.
 */
public class QualityCriterion {

    private Boolean required;
    private Result result;

    /**
     * Returns a Boolean wrapper despite the "is" prefix, so callers must handle null.
     */
    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public enum Result {
        PASSED, FAILED
    }
}
