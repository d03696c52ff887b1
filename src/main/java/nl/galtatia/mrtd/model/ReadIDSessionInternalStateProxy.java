package nl.galtatia.mrtd.model;

/**
 * Reads and writes the state a library keeps in a {@link ReadIDSession} beside its public data
 * (caches, NFC retry state, log messages), under a key per use.
 */
public final class ReadIDSessionInternalStateProxy {

    private ReadIDSessionInternalStateProxy() {
    }

    public static Object getInternalState(ReadIDSession session, String key) {
        return session.internalState.get(key);
    }

    public static void setInternalState(ReadIDSession session, String key, Object value) {
        session.internalState.put(key, value);
    }
}
