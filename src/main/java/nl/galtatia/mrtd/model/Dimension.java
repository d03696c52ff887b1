/*
 * Mutable width and height in pixels; both start null, not zero, until set.
 */
package nl.galtatia.mrtd.model;

/**
 * A size in pixels.
 */
public class Dimension {

    private Integer width;
    private Integer height;

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
