/*
 * Holds the global logging switch and the posting endpoint; the URL starts at a built-in default,
 * and only a valid https address can replace it.
 */
package nl.galtatia.logging.android

import android.util.Log
import java.net.MalformedURLException
import java.net.URL

object LoggerConfiguration {

    var isEnabled = false

    var url: URL? = null
        private set

    @Throws(MalformedURLException::class)
    fun setUrl(url: String?) {
        if (url == null || url.isEmpty()) {
            throw MalformedURLException("url is null or empty")
        }
        val loggerURL = URL(url)
        // For example, an http address parses but is rejected here, leaving the previous url in
        // place.
        if ("https" != loggerURL.protocol) {
            throw MalformedURLException("Unsupported protocol: ${loggerURL.protocol}")
        } else {
            this.url = loggerURL
        }
    }

    init {
        try {
            setUrl("https://loggingacceptor1.example")
        } catch (e: MalformedURLException) {
            Log.w("LoggerConfiguration", "LoggerConfiguration: ${e.message}")
        }

    }
}
