package nl.galtatia.logging.data;

import lombok.Data;

/**
 * An exception met during a read.
 */
@Data
public class ExceptionLogItem {
    private String category;
    private Level level;
    private String message;
    private String stackTrace;
    private Long timestamp;
}
