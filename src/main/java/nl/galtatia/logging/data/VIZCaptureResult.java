/*
 * Holds what a VIZ capture got as Lombok data; its OCR outcome reuses MRZOCR, the type of
 * LogMessage.mrzOcr.
 */
package nl.galtatia.logging.data;

import lombok.Data;

/**
 * What a VIZ capture got.
 */
@Data
public class VIZCaptureResult {
    private Dimension dimension;
    private Long documentCapturedAfter;
    private Long documentFirstSeenAfter;
    private Long fileSize;
    private Integer numberOfFullResAttempts;
    private MRZOCR ocrResult;
    private String pageCaptureConfigurationName;
}
