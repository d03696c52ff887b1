/*
 * Builds a semantic logger for one ReadIDSession, fills its LogMessage with app, device and mobile
 * country code metadata, and sends that message off the calling thread. create takes the message
 * from the session's internal state, or stores a new one there, so loggers made for the same
 * session share one message. It then runs the three metadata steps as a chain, and each step also
 * copies its values into the session's own model objects when a session is present. A failing step
 * is logged as a warning and does not stop the chain.
 */
package nl.galtatia.logging.android

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import nl.galtatia.iddoc.connector.api.AnalyticsSender
import nl.galtatia.logging.SemanticLogger
import nl.galtatia.logging.data.App
import nl.galtatia.logging.data.DeviceInfo
import nl.galtatia.logging.data.Lib
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy

class RemoteLogger(
        readIDSession: ReadIDSession?,
        logMessage: LogMessage,
        private val threadPool: ExecutorService,
        private val logPoster: LogPoster) : SemanticLogger(logMessage, readIDSession) {

    /**
     * Kept alongside the superclass's copy so this class can read the session; it is assigned only
     * in setReadIDSession.
     */
    private var readIDSession: ReadIDSession? = null

    init {
        // Runs the override below, so the session's id is also applied to the message as its
        // identifier.
        this.setReadIDSession(readIDSession)
    }

    /**
     * Instantiates a new RemoteLogger.
     * @param readIDSession the parent ReadIDSession
     * @param logMessage the log message that is going to be decorated with metadata
     */
    private constructor(readIDSession: ReadIDSession?, logMessage: LogMessage) : this(readIDSession, logMessage, Executors.newCachedThreadPool(), LogPoster())

    /**
     * Send a log message to the logging backend.
     */
    fun send() {
        // With no message there is nothing to send; the non-null value is captured so the
        // background task works on this instance.
        val lm = logMessage ?: return
        try {
            // Both senders run in one task on the pool, so the caller never waits on network I/O;
            // a pool that rejects the task ends up in the catch below.
            threadPool.execute {
                logPoster.sendAnalytics(lm)
                if (readIDSession is AnalyticsSender) {
                    (readIDSession as AnalyticsSender).sendAnalytics(lm)
                }
            }
        } catch (e: Exception) {
            logThrowable("RemoteLogger.send", e)
        }

    }

    override fun setReadIDSession(readIDSession: ReadIDSession?) {
        super.setReadIDSession(readIDSession)
        this.readIDSession = readIDSession
        // Only a session id that parses as a UUID becomes the identifier; UUID.fromString throws
        // IllegalArgumentException for other strings, the catch swallows it, and the identifier
        // stays as it was.
        if (readIDSession?.sessionId != null) {
            try {
                logMessage.setIdentifier(UUID.fromString(readIDSession.sessionId))
            } catch (e: RuntimeException) {
                // Do nothing
            }
        }
    }

    /**
     * Log the app metadata to the semantic logger.
     * Will save the log message to the ReadIDSession data if present.
     *
     * @param context the context
     * @return the semantic logger
     */
    private fun logApp(context: Context?): RemoteLogger {
        try {
            if (context != null) {
                val pm = context.packageManager
                val packageName = context.packageName

                if (pm != null && packageName != null) {
                    // Both lookups throw NameNotFoundException if the package is unknown; the
                    // outer catch logs it and the rest of this step is skipped.
                    val packageInfo = pm.getPackageInfo(packageName, 0)
                    val applicationInfo = pm.getApplicationInfo(packageName, 0)
                    // The app's label is the customer name
                    val customerName = pm.getApplicationLabel(applicationInfo).toString()

                    // Reuses the message's App when present; otherwise a new one is filled and
                    // passed to log.
                    var readIDLogApp = logMessage.app
                    if (readIDLogApp == null) {
                        readIDLogApp = App()
                    }
                    readIDLogApp.packageName = packageName
                    readIDLogApp.appVersion = packageInfo.versionName
                    readIDLogApp.customerName = customerName
                    log(readIDLogApp)

                    if (readIDSession != null) {
                        // The same values are written into the session's own App model, which is a
                        // separate type from the log message's App.
                        var app = readIDSession!!.app
                        if (app == null) {
                            app = nl.galtatia.mrtd.model.App()
                        }

                        app.packageName = packageName
                        app.appVersion = packageInfo.versionName
                        app.customerName = customerName

                        log(app)
                    }
                }
            }
        } catch (e: Exception) {
            logThrowable("RemoteLogger.logApp", e)
        }

        return this
    }

    /**
     * Log the device metadata to the semantic logger.
     * Will save the log message to the ReadIDSession data if present.
     *
     * @param context the context
     * @return the semantic logger
     */
    private fun logDeviceInfo(context: Context?): RemoteLogger {
        try {
            val brand = Build.BRAND
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val osVersion = Build.VERSION.RELEASE

            // NFC support is judged by whether the system returns an NFC service. With no context,
            // canReadNFC is not written and keeps its old value.
            val canReadNFC = context?.getSystemService(Context.NFC_SERVICE) != null

            var deviceInfo = logMessage.deviceInfo
            if (deviceInfo == null) {
                deviceInfo = DeviceInfo()
            }
            deviceInfo.brand = brand
            deviceInfo.manufacturer = manufacturer
            deviceInfo.model = model
            deviceInfo.osVersion = osVersion
            deviceInfo.platform = "android"
            if (context != null) {
                deviceInfo.canReadNFC = canReadNFC
            }

            log(deviceInfo)

            if (readIDSession != null) {
                // Save to session
                var reportedDeviceInfo = readIDSession!!.deviceInfo
                if (reportedDeviceInfo == null) {
                    reportedDeviceInfo = nl.galtatia.mrtd.model.DeviceInfo()
                }

                // The session's DeviceInfo gets the same fields except canReadNFC.
                reportedDeviceInfo!!.brand = brand
                reportedDeviceInfo.manufacturer = manufacturer
                reportedDeviceInfo.model = model
                reportedDeviceInfo.osVersion = osVersion
                reportedDeviceInfo.platform = "android"
                log(reportedDeviceInfo)
            }
        } catch (e: Exception) {
            logThrowable("RemoteLogger.logDeviceInfo", e)
        }

        return this
    }

    /**
     * Log the mobile country code to the semantic logger.
     * Will save the log message to the ReadIDSession data if present.
     *
     * @param context the context
     * @return the semantic logger
     */
    private fun logMobileCountryCode(context: Context?): RemoteLogger {
        // Without a context no telephony service can be asked, so this step does nothing.
        if (context != null) {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE)
                if (tm is TelephonyManager) {
                    // The ISO country code of the currently registered network; it may be empty
                    // when the device is not registered on a network.
                    val mobileCountryCode = tm.networkCountryIso

                    var lib = logMessage.lib
                    if (lib == null) {
                        lib = Lib()
                    }
                    lib.mobileCountryCode = mobileCountryCode
                    log(lib)

                    if (readIDSession != null) {
                        // Save to session
                        var reportedLib = readIDSession!!.lib
                        if (reportedLib == null) {
                            reportedLib = nl.galtatia.mrtd.model.Lib()
                        }

                        reportedLib.mobileCountryCode = mobileCountryCode
                        log(reportedLib)
                    }
                }
            } catch (e: Exception) {
                logThrowable("RemoteLogger.logMobileCountryCode", e)
            }

        }

        return this
    }

    /**
     * Sends a failure to the Android log and to this semantic logger at WARNING; a null throwable
     * is ignored.
     */
    private fun logThrowable(method: String, throwable: Throwable?) {
        if (throwable == null) {
            return
        }
        Log.w(TAG, "$method: ${throwable.message}")
        log(Level.WARNING, throwable)
    }

    companion object {
        private const val TAG = "RemoteLogger"
        private const val LOG_MESSAGE_KEY = "LogMessage"

        /**
         * Returns the message stored in the session under LOG_MESSAGE_KEY; with no session, it
         * returns a fresh message that nothing else holds.
         */
        private fun getLogMessageFromReadIDSession(readIDSession: ReadIDSession?): LogMessage {
            if (readIDSession == null) {
                return LogMessage()
            }

            var logMessage: LogMessage

            val obj = ReadIDSessionInternalStateProxy.getInternalState(readIDSession, LOG_MESSAGE_KEY)
            // Anything other than a SerializableLogMessage under the key, including nothing, is
            // replaced by a new wrapped message, so later calls for this session get the same
            // instance.
            if (obj is SerializableLogMessage) {
                logMessage = obj.logMessage
            } else {
                logMessage = LogMessage()
                ReadIDSessionInternalStateProxy.setInternalState(
                        readIDSession, LOG_MESSAGE_KEY, SerializableLogMessage(logMessage))
            }

            return logMessage
        }

        /**
         * Creates a RemoteLogger Object using a ReadIDSession.
         * @param context the current context
         * @param readIDSession the parent ReadIDSession
         * @return the remote logger
         */
        @JvmStatic
        fun create(context: Context?, readIDSession: ReadIDSession?): RemoteLogger {
            // The private constructor gives each logger its own new cached thread pool and
            // LogPoster; the metadata steps then run in order on the new logger, and each returns
            // it.
            return RemoteLogger(readIDSession, getLogMessageFromReadIDSession(readIDSession))
                    .logApp(context)
                    .logDeviceInfo(context)
                    .logMobileCountryCode(context)
        }
    }
}
