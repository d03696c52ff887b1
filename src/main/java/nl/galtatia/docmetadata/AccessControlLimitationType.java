package nl.galtatia.docmetadata;

/**
 * An access control protocol a document version's chip is known not to manage.
 */
public enum AccessControlLimitationType {
    NO_BAC, NO_PACE, NONE, UNKNOWN
}
