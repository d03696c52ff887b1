package nl.galtatia.logging.data;

import lombok.Data;

/**
 * Features looked for on a page.
 */
@Data
public class Features {
    private Feature faceImage;
    private Feature mrz;
    private Feature qrCode;
}
