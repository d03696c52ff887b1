package nl.galtatia.mrtd.util;

/**
 * Receives the result of an asynchronous lookup.
 */
public interface SuccessHandler<T> {
    void onSuccess(T result);
}
