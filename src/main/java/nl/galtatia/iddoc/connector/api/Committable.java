package nl.galtatia.iddoc.connector.api;

import nl.galtatia.mrtd.util.ErrorHandler;

/**
 * A session that is sent to the server once its read is done.
 */
public interface Committable {

    enum CommitStatus {
        UNCOMMITTED, COMMITTING, COMMITTED
    }

    CommitStatus getCommitStatus();

    /**
     * Sends the session; the completion handler gets the committed session.
     */
    void commit(CompletionHandler completionHandler, ErrorHandler errorHandler);
}
