package nl.galtatia.iddoc.connector.model

import com.google.gson.JsonParser
import java.io.IOException
import java.net.URL
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.iddoc.connector.http.HttpRequest
import nl.galtatia.iddoc.connector.http.request.JsonRequestPart
import org.json.JSONObject

/**
 * Base of the connectors that call the server's verification endpoints.
 */
open class BaseConnector {

    /**
     * A request for [path] resolved against the configuration's base URL, answered in JSON. A
     * body is sent as its JSON text (POST); without one the request is a GET.
     */
    @Throws(IOException::class)
    protected fun createRequest(path: String, body: JSONObject?, configuration: ConnectorConfiguration): HttpRequest =
        HttpRequest(URL(configuration.baseURL, path), configuration,
            body?.let { JsonRequestPart(JsonParser.parseString(it.toString())) }, "application/json")
}
