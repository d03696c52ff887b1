package nl.galtatia.mrtd.util;

/**
 * Receives the failure of an asynchronous lookup or request.
 */
public interface ErrorHandler {
    void onError(Throwable throwable);
}
