package nl.galtatia.mrtd.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text helpers for what goes into logs: long strings are cut to a bounded length.
 */
public final class Utils {

    /** The length {@link #abbreviate(String)} cuts to. */
    public static final int DEFAULT_MAX_LENGTH = 256;

    private static final String ELLIPSIS = "...";

    private static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    public static Utils get() {
        return INSTANCE;
    }

    public String abbreviate(String s) {
        return abbreviate(s, DEFAULT_MAX_LENGTH);
    }

    /**
     * A string longer than maxLength is cut so that, with "..." appended, it is maxLength long.
     * Null stays null.
     */
    public String abbreviate(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        if (maxLength <= ELLIPSIS.length()) {
            return s.substring(0, maxLength);
        }
        return s.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
    }

    /** The printed stack trace of t, abbreviated to maxLength; null for a null t. */
    public String stackTraceToString(Throwable t, int maxLength) {
        if (t == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return abbreviate(writer.toString(), maxLength);
    }
}
