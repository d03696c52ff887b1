package nl.galtatia.mrtd;

import java.util.logging.Level;

/**
 * The exception logger used when none is given: it drops every exception, which the reader has
 * already written to its own log.
 */
public class ExceptionLoggerAdapter implements ExceptionLogger {
    @Override
    public void log(Level level, Throwable throwable) {
    }
}
