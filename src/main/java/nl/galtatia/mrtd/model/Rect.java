/*
 * Describes a rectangle in image pixels by its x and y position and its width and height. All four
 * are nullable Integers, with no check that the size is positive or that the rectangle lies inside
 * an image.
 */
package nl.galtatia.mrtd.model;

/**
 * A rectangle in image pixels.
 */
public class Rect {

    private Integer x;
    private Integer y;
    private Integer width;
    private Integer height;

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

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
