/*
 * Wraps a Boolean that may be missing, using three shared instances so no object is made per call:
 * of(true) and of(false) always return the same TRUE and FALSE, and toBoolean gives null for
 * empty.
 */
package nl.galtatia.logging;

/**
 * A boolean that may be absent; {@link #toBoolean()} gives null when it is.
 */
public final class OptionalBoolean {

    private static final OptionalBoolean EMPTY = new OptionalBoolean(null);
    private static final OptionalBoolean TRUE = new OptionalBoolean(Boolean.TRUE);
    private static final OptionalBoolean FALSE = new OptionalBoolean(Boolean.FALSE);

    private final Boolean value;

    private OptionalBoolean(final Boolean value) {
        this.value = value;
    }

    public static OptionalBoolean empty() {
        return EMPTY;
    }

    public static OptionalBoolean of(final boolean value) {
        return value ? TRUE : FALSE;
    }

    public Boolean toBoolean() {
        return value;
    }
}
