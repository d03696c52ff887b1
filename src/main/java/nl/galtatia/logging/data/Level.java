package nl.galtatia.logging.data;

import lombok.Data;

/**
 * A java.util.logging level as logged.
 */
@Data
public class Level {
    private String name;
    private String resourceBundleName;
    private Integer value;
}
