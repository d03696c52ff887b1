package nl.galtatia.logging.data;

import lombok.Data;

/**
 * The app that ran the read.
 */
@Data
public class App {
    private String appVersion;
    private String customerName;
    private String packageName;
}
