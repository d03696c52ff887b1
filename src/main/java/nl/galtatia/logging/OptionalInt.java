package nl.galtatia.logging;

/**
 * An int that may be absent; {@link #toInteger()} gives null when it is.
 */
public final class OptionalInt {

    private static final OptionalInt EMPTY = new OptionalInt(null);

    private final Integer value;

    private OptionalInt(final Integer value) {
        this.value = value;
    }

    public static OptionalInt empty() {
        return EMPTY;
    }

    public static OptionalInt of(final int value) {
        return new OptionalInt(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public Integer toInteger() {
        return value;
    }
}
