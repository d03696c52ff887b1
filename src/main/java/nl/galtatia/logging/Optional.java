package nl.galtatia.logging;

/**
 * A value that may be absent, as the projectors return it. Unlike java.util.Optional it can hand
 * back its value as null ({@link #unwrap()}), which is how results go into nullable setters.
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(final T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    /** @throws NullPointerException when the value is null */
    public static <T> Optional<T> of(final T value) {
        if (value == null) {
            throw new NullPointerException("Optional.of(null)");
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(final T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /** @throws java.util.NoSuchElementException when empty */
    public T get() {
        if (value == null) {
            throw new java.util.NoSuchElementException("No value present");
        }
        return value;
    }

    /** The value, or null when empty. */
    public T unwrap() {
        return value;
    }
}
