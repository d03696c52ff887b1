package nl.galtatia.mrtd.util;

/**
 * Something started that can be stopped before it completes.
 */
public interface Cancellable {
    void cancel();
}
