/*
 * Mutable record of one exception logged in a session, filled through setters; each field is null
 * until set.
 */
package nl.galtatia.mrtd.model;

/**
 * An exception recorded during a session.
 */
public class ExceptionLogItem {

    private String level;
    private String category;
    private String message;
    /**
     * The stack trace is kept as text, not as the Throwable itself.
     */
    private String stackTrace;
    /**
     * Long rather than long, so an unset timestamp reads as null instead of zero.
     */
    private Long timestamp;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
