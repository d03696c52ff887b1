/*
 * Stand-in: the decoded-image holder of the JPEG 2000 adapter (see JJ2000Decoder). No registry
 * serves this class.
 */
package org.jmrtd.jj2000;

/**
 * A decoded image as opaque ARGB pixels, row by row.
 */
public class Bitmap {

    private final int[] pixels;
    private final int width;
    private final int height;

    public Bitmap(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
