package nl.galtatia.iddoc.connector.http.request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Represents the body of an HTTP request.
 */
public interface HttpRequestBody {

    /**
     * The headers this body adds to the request.
     */
    Map<String, String> getHeaders();

    /**
     * Writes the data to the given {@code OutputStream}.
     *
     * @param out the output stream to write the data to.
     */
    void writeBody(OutputStream out) throws IOException;

}
