/*
 * Mutable record of one feature looked for in a captured image: where it lies, whether it was
 * found and whether it was required.
 */
package nl.galtatia.mrtd.model;

/**
 * A feature (face, MRZ, QR code, document) found in a captured image.
 */
public class Feature {

    private Rect coordinates;
    private Result result;
    private Boolean required;

    public Rect getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Rect coordinates) {
        this.coordinates = coordinates;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Returns a boxed Boolean despite the is- prefix, so it is null when never set; using it
     * directly in a condition then throws NullPointerException.
     */
    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public enum Result {
        FOUND, NOT_FOUND
    }
}
