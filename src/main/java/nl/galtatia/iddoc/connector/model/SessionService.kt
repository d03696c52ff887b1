/*
 * Fetches per-session metadata (an NFC device location and ICAO or EDL document information) over
 * HTTP and posts analytics events. Each metadata lookup first checks a cache kept in the session's
 * internal state, refuses to go to the network once the session is no longer uncommitted, and
 * otherwise builds a request (optionally encrypted with the certificate), adds the JWT as a bearer
 * header and executes it asynchronously. Its result callbacks store the answer in the cache,
 * record the call's duration and timeout flag in the session's lazily created API metadata, and
 * then notify the caller's success or error handler.
 */
package nl.galtatia.iddoc.connector.model

import android.util.Log
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.iddoc.connector.dto.DeviceNFCLocationRequest
import nl.galtatia.iddoc.connector.dto.EDLDocumentInfoRequest
import nl.galtatia.iddoc.connector.dto.ICAODocumentInfoRequest
import nl.galtatia.iddoc.connector.http.HttpException
import nl.galtatia.iddoc.connector.http.HttpRequest
import nl.galtatia.iddoc.connector.http.request.AnalyticsEventRequestPart
import nl.galtatia.iddoc.connector.http.request.HttpRequestBody
import nl.galtatia.iddoc.connector.http.request.JsonRequestPart
import nl.galtatia.iddoc.connector.http.response.ByteArrayResponse
import nl.galtatia.iddoc.connector.http.response.TextResponse
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.API
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.mrtd.model.api.APICall
import nl.galtatia.mrtd.model.api.Metadata
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler
import java.io.IOException
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.security.cert.Certificate
import java.util.HashMap

/**
 * The configuration supplies the base URL for every request. When the certificate is non-null,
 * each metadata request body is wrapped with encryption before sending. Subclasses can override
 * createRequest to change how requests are built.
 */
open class SessionService(private val configuration: ConnectorConfiguration,
                          private val certificate: Certificate? = null) {

    /**
     * Creates the device-info APICall on first use so both result callbacks can write to it
     * without null checks. Later calls return the same object.
     */
    private fun getDeviceInfoCall(session: ClientServerReadIDSession): APICall {
        val metadata = getMetadata(session)
        if (metadata.getDeviceInfo == null) {
            metadata.getDeviceInfo = APICall()
        }
        return metadata.getDeviceInfo
    }

    /**
     * The ICAO and EDL lookups share this one APICall, so whichever completes last overwrites the
     * other's duration and timeout flag.
     */
    private fun getDocumentInfoCall(session: ClientServerReadIDSession): APICall {
        val metadata = getMetadata(session)
        if (metadata.getDocumentInfo == null) {
            metadata.getDocumentInfo = APICall()
        }
        return metadata.getDocumentInfo
    }
    /**
     * Creates the Metadata object on first use and attaches it to the session's API, which getApi
     * also creates on demand.
     */
    private fun getMetadata(session: ClientServerReadIDSession): Metadata {
        val api = getApi(session)
        if (api.metadata == null) {
            api.metadata = Metadata()
        }
        return api.metadata
    }

    /**
     * Any status other than UNCOMMITTED counts as committed. The lookups check the cache before
     * this, so cached answers are still served after commit.
     */
    private fun isCommitted(session: ClientServerReadIDSession): Boolean {
        return session.commitStatus != Committable.CommitStatus.UNCOMMITTED
    }

    /**
     * The request and the JWT header are built here. Any exception thrown while building or
     * executing is logged and swallowed, so analytics never reaches the caller.
     */
    fun logAnalytics(jwtToken: String, logMessage: LogMessage) {
        try {
            val request = createRequest("analytics/events",
                    AnalyticsEventRequestPart(logMessage), "application/json")
            request.addHeader("X-Galtatia-Session-Authorization", request.createBearerValue(jwtToken))
            request.execute()
        }
        catch (any: Exception) {
            Log.e("SessionService", "Unable to post analytics log message", any)
        }
    }

    /**
     * This uses hasCachedValue rather than a null check because null is a real cached answer.
     * After a 404 stores null, a second call returns null from the cache without sending a
     * request.
     */
    fun getDeviceLocation(readIDSession: ClientServerReadIDSession, jwtToken: String, request: DeviceNFCLocationRequest, successHandler: SuccessHandler<Int?>, errorHandler: ErrorHandler) {
        if (hasCachedValue(readIDSession, DEVICE_LOCATION_CACHE, request)) {
            successHandler.onSuccess(getCachedValue(readIDSession, DEVICE_LOCATION_CACHE, request) as Int?)
        } else if (isCommitted(readIDSession)) {
            errorHandler.onError(IllegalStateException("Unable to get metadata for committed session"))
        } else {
            try {
                var body: HttpRequestBody = JsonRequestPart(request)
                // With no certificate, the plain JSON body is sent as is.
                if (certificate != null) {
                    body = MimeRequestCryptoUtil.wrapWithEncryption(body, certificate)
                }
                sendDeviceLocationRequest(body, jwtToken, readIDSession, successHandler, errorHandler, request)
            } catch (e: Exception) {
                errorHandler.onError(e)
            }
        }
    }

    @Throws(IOException::class)
    private fun sendDeviceLocationRequest(body: HttpRequestBody,
                                          jwtToken: String?,
                                          readIDSession: ClientServerReadIDSession,
                                          successHandler: SuccessHandler<Int?>,
                                          errorHandler: ErrorHandler,
                                          request: DeviceNFCLocationRequest) {
        // The response is expected as plain text holding a single integer.
        val httpRequest = createRequest("metadata/device/nfclocation", body, "text/plain")
        httpRequest.addHeader("X-Galtatia-Session-Authorization", httpRequest.createBearerValue(jwtToken))

        // Record the timestamp before the request is sent to enable us to measure the duration
        val beforeCallTimestamp = System.currentTimeMillis()
        // The first lambda handles a response and the second handles a failure.
        httpRequest.execute().andThen(
                { response ->
                    val call = getDeviceInfoCall(readIDSession)
                    // The duration covers the time from just before execute until this callback
                    // runs.
                    call.duration = System.currentTimeMillis() - beforeCallTimestamp
                    // A success clears a timeout flag that an earlier failed attempt may have set.
                    call.setTimeout(false)
                    if (response is TextResponse) {
                        val responseText = response.text
                        try {
                            // Text such as "3" yields 3, while "3\n" or an empty body throws
                            // NumberFormatException. That case goes to the error handler and
                            // nothing is cached.
                            val location = responseText.toInt()
                            putCachedValue(readIDSession, DEVICE_LOCATION_CACHE, request, location)
                            successHandler.onSuccess(location)
                        } catch (e: NumberFormatException) {
                            errorHandler.onError(IllegalStateException("Unexpected response: expected integer text"))
                        }
                    } else {
                        errorHandler.onError(IllegalStateException("Unexpected response: expected text"))
                    }
                },
                { throwable ->
                    if (throwable is SocketTimeoutException) {
                        // On a timeout only the flag is set, and no duration is recorded.
                        getDeviceInfoCall(readIDSession).setTimeout(true)
                    }
                    // A 404 means no location is known. It is cached as null and reported as a
                    // success, so the lookup is not repeated for this request. Every other
                    // failure, timeouts included, goes to errorHandler uncached.
                    if (throwable is HttpException && throwable.responseCode == 404) {
                        putCachedValue(readIDSession, DEVICE_LOCATION_CACHE, request, null)
                        successHandler.onSuccess(null)
                    } else {
                        errorHandler.onError(throwable)
                    }
                })
    }

    fun getIcaoDocumentInfo(readIDSession: ClientServerReadIDSession,
                            jwtToken: String,
                            request: ICAODocumentInfoRequest,
                            successHandler: SuccessHandler<ByteArray?>,
                            errorHandler: ErrorHandler) {
        // Here a null lookup result means "not cached". An absent key and a stored null both lead
        // to a fetch.
        val cachedValue = getCachedValue(readIDSession, ICAO_DOCUMENT_CACHE, request) as ByteArray?
        if (cachedValue != null) {
            successHandler.onSuccess(cachedValue)
        } else if (isCommitted(readIDSession)) {
            errorHandler.onError(IllegalStateException("Unable to get metadata for committed session"))
        } else {
            try {
                var body: HttpRequestBody = JsonRequestPart(request)
                if (certificate != null) {
                    body = MimeRequestCryptoUtil.wrapWithEncryption(body, certificate)
                }
                val httpRequest = createRequest("metadata/document/icao/information", body, "application/octet-stream")
                // This custom timeout pair applies only to this request.
                httpRequest.setCustomTimeout(500, 1500)
                httpRequest.addHeader("X-Galtatia-Session-Authorization", httpRequest.createBearerValue(jwtToken))

                // Record the timestamp before the request is sent to enable us to measure the duration
                val beforeCallTimestamp = System.currentTimeMillis()
                httpRequest.execute().andThen(
                        { icaoResponse ->
                            val call = getDocumentInfoCall(readIDSession)
                            call.duration = System.currentTimeMillis() - beforeCallTimestamp
                            call.setTimeout(false)
                            if (icaoResponse is ByteArrayResponse) {
                                val response = icaoResponse.bytes
                                // Only a ByteArrayResponse is cached. Any other response type
                                // reaches the error handler and leaves the cache untouched.
                                putCachedValue(readIDSession, ICAO_DOCUMENT_CACHE, request, response)
                                successHandler.onSuccess(response)
                            } else {
                                errorHandler.onError(IllegalStateException("Response is not a byte array"))
                            }
                        },
                        { throwable ->
                            if (throwable is SocketTimeoutException) {
                                getDocumentInfoCall(readIDSession).setTimeout(true)
                            }
                            // Unlike the device location lookup, a 404 is not treated specially
                            // here. Every failure reaches errorHandler.
                            errorHandler.onError(throwable)
                        })
            } catch (e: Exception) {
                errorHandler.onError(e)
            }
        }
    }

    /**
     * Works like getIcaoDocumentInfo, but uses its own endpoint and cache name, so ICAO and EDL
     * answers for equal requests never mix.
     */
    fun getEdlDocumentInfo(readIDSession: ClientServerReadIDSession,
                           jwtToken: String,
                           request: EDLDocumentInfoRequest,
                           successHandler: SuccessHandler<ByteArray?>,
                           errorHandler: ErrorHandler) {
        val cachedValue = getCachedValue(readIDSession, EDL_DOCUMENT_CACHE, request) as ByteArray?
        if (cachedValue != null) {
            successHandler.onSuccess(cachedValue)
        } else if (isCommitted(readIDSession)) {
            errorHandler.onError(IllegalStateException("Unable to get metadata for committed session"))
        } else {
            try {
                var body: HttpRequestBody = JsonRequestPart(request)
                if (certificate != null) {
                    body = MimeRequestCryptoUtil.wrapWithEncryption(body, certificate)
                }
                val httpRequest = createRequest("metadata/document/edl/information", body, "application/octet-stream")
                httpRequest.setCustomTimeout(500, 1500)
                httpRequest.addHeader("X-Galtatia-Session-Authorization", httpRequest.createBearerValue(jwtToken))

                // Record the timestamp before the request is sent to enable us to measure the duration
                val beforeCallTimestamp = System.currentTimeMillis()
                httpRequest.execute().andThen(
                        { edlResponse ->
                            val call = getDocumentInfoCall(readIDSession)
                            call.duration = System.currentTimeMillis() - beforeCallTimestamp
                            call.setTimeout(false)
                            if (edlResponse is ByteArrayResponse) {
                                val response = edlResponse.bytes
                                // The bytes are cached per request object, so a repeat call with
                                // an equal request skips the network.
                                putCachedValue(readIDSession, EDL_DOCUMENT_CACHE, request, response)
                                successHandler.onSuccess(response)
                            } else {
                                errorHandler.onError(IllegalStateException("Response is not a byte array"))
                            }
                        },
                        { throwable ->
                            if (throwable is SocketTimeoutException) {
                                getDocumentInfoCall(readIDSession).setTimeout(true)
                            }
                            errorHandler.onError(throwable)
                        })
            } catch (e: Exception) {
                errorHandler.onError(e)
            }
        }
    }

    /**
     * This returns null both for a missing key and for a stored null. Callers that must tell these
     * apart use hasCachedValue.
     */
    private fun getCachedValue(session: ReadIDSession, key: String, cacheKey: Any): Any? {
        val cache = getSessionCache(session, key)
        return cache[cacheKey]
    }

    private fun hasCachedValue(session: ReadIDSession, key: String, cacheKey: Any): Boolean {
        val cache = getSessionCache(session, key)
        return cache.containsKey(cacheKey)
    }

    /**
     * Overwrites any earlier value for an equal cache key.
     */
    private fun putCachedValue(session: ReadIDSession, key: String, cacheKey: Any, value: Any?) {
        val cache = getSessionCache(session, key)
        cache[cacheKey] = value
    }

    /**
     * Each cache name maps to its own HashMap stored in the session's internal state, so caches
     * live as long as the session. Requests serve as map keys, so a cache hit depends on their
     * equals and hashCode. If the state under the name is missing or not a HashMap, a new empty
     * map replaces it. The cast is unchecked.
     */
    private fun getSessionCache(session: ReadIDSession, key: String): HashMap<Any, Any?> {
        val internalState = ReadIDSessionInternalStateProxy.getInternalState(session, key)
        return if (internalState is HashMap<*, *>) {
            internalState as HashMap<Any, Any?>
        } else {
            val cache = HashMap<Any, Any?>()
            ReadIDSessionInternalStateProxy.setInternalState(session, key, cache)
            cache
        }
    }

    /**
     * The path is resolved relative to the base URL. If the base path ends in a slash, the path is
     * appended. Without one, the base's last segment is replaced.
     */
    @Throws(IOException::class)
    protected open fun createRequest(path: String, body: HttpRequestBody?, responseContentType: String): HttpRequest {
        var baseUrl: URL = configuration.baseURL
        try {
            // If resolution fails, the request falls back to the unmodified base URL.
            baseUrl = URL(baseUrl, path)
        } catch (e: MalformedURLException) {
            // This should not occur; keep the base URL as is and log an error
            Log.e("SessionService", "We should not be able to reach this point" +
                    " with a bad base URL", e)
        }
        return HttpRequest(baseUrl, configuration, body, responseContentType)
    }

    /**
     * Creates the session's API object on first use so metadata can be attached to it.
     */
    private fun getApi(readIDSession: ClientServerReadIDSession): API {
        if (readIDSession.api == null) {
            readIDSession.api = API()
        }
        return readIDSession.api
    }

    /**
     * These names are keys into the session's internal state, one cache per lookup kind.
     */
    companion object {
        private const val DEVICE_LOCATION_CACHE = "DeviceLocationCache"
        private const val ICAO_DOCUMENT_CACHE = "ICAODocumentCache"
        private const val EDL_DOCUMENT_CACHE = "EDLDocumentCache"
    }
}
