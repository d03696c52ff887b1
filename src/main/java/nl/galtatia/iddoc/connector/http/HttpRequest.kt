package nl.galtatia.iddoc.connector.http

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.Executors
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.iddoc.connector.http.request.HttpRequestBody
import nl.galtatia.iddoc.connector.http.response.HttpResponse

/**
 * One request to the server: POST with the body's headers when there is a body, GET otherwise.
 * [execute] sends it on a background thread; the [Result] it returns hands the response, chosen by
 * its Content-Type (see [HttpResponse.create]), or the failure to the given handlers. A status
 * outside 2xx fails with [HttpException]; a failure to connect is retried as the configuration
 * says.
 */
class HttpRequest(
    private val url: URL,
    private val configuration: ConnectorConfiguration,
    private val body: HttpRequestBody?,
    private val responseContentType: String
) {
    private val headers = LinkedHashMap<String, String>()
    private var connectTimeout = 15000
    private var readTimeout = 30000

    fun addHeader(name: String, value: String) {
        headers[name] = value
    }

    fun createBearerValue(token: String?): String = "Bearer $token"

    /**
     * Timeouts in ms for connecting and for reading the answer.
     */
    fun setCustomTimeout(connectTimeout: Int, readTimeout: Int) {
        this.connectTimeout = connectTimeout
        this.readTimeout = readTimeout
    }

    @Throws(IOException::class)
    fun execute(): Result = Result(CompletableFuture.supplyAsync({ sendWithRetries() }, executor))

    private fun sendWithRetries(): HttpResponse {
        var retriesLeft = configuration.httpRetries ?: 0
        while (true) {
            try {
                return send()
            } catch (e: HttpException) {
                throw e
            } catch (e: IOException) {
                if (retriesLeft-- <= 0) throw e
                Thread.sleep(configuration.httpWaitPeriod ?: 0)
            }
        }
    }

    private fun send(): HttpResponse {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = connectTimeout
            connection.readTimeout = readTimeout
            connection.setRequestProperty("Accept", responseContentType)
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setChunkedStreamingMode(0)
                body.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                connection.outputStream.use { body.writeBody(it) }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                throw HttpException(code, connection.responseMessage)
            }
            val responseHeaders = connection.headerFields
                .filter { it.key != null && it.value.isNotEmpty() }
                .mapValues { it.value[0] }
            return connection.inputStream.use { HttpResponse.create(responseHeaders, it) }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * The outcome of a sent request. Each form hands the response to onSuccess, or the failure to
     * onError; an exception thrown by onSuccess goes to onError too. With onMainThread the
     * handlers run on the main looper, otherwise on the thread that finished the request.
     */
    class Result internal constructor(private val future: CompletableFuture<HttpResponse>) {

        fun andThen(onSuccess: (HttpResponse) -> Unit, onError: (Throwable) -> Unit) = handle(onSuccess, onError, false)

        fun enqueue(onSuccess: (HttpResponse) -> Unit, onError: (Throwable) -> Unit, onMainThread: Boolean) =
            handle(onSuccess, onError, onMainThread)

        fun handle(onSuccess: (HttpResponse) -> Unit, onError: (Throwable) -> Unit, onMainThread: Boolean) {
            future.whenComplete { response, failure ->
                val deliver = Runnable {
                    if (failure != null) {
                        onError(if (failure is CompletionException && failure.cause != null) failure.cause!! else failure)
                    } else {
                        try {
                            onSuccess(response)
                        } catch (e: Exception) {
                            onError(e)
                        }
                    }
                }
                if (onMainThread) Handler(Looper.getMainLooper()).post(deliver) else deliver.run()
            }
        }
    }

    private companion object {
        val executor = Executors.newCachedThreadPool()
    }
}
