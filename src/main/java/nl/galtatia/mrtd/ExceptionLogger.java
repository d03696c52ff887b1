package nl.galtatia.mrtd;

import java.util.logging.Level;

/**
 * Receives the exceptions a read meets, with the level they are reported at.
 */
public interface ExceptionLogger {
    void log(Level level, Throwable throwable);
}
