package nl.galtatia.logging.data;

import lombok.Data;

/**
 * Width and height of an image, in pixels.
 */
@Data
public class Dimension {
    private Integer height;
    private Integer width;
}
