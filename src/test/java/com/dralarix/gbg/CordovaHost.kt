package com.dralarix.gbg

import android.os.Looper
import com.wellenix.mjcs.MjcsEventService
import org.apache.cordova.CordovaActivity
import org.apache.cordova.CordovaWebView
import org.apache.cordova.NativeToJsMessageQueue
import org.apache.cordova.PluginManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Cordova host as a run builds it: a CordovaActivity that loads the plugin from
 * res/xml/config.xml, with the JS bridge in the mode the web view sets, so results can be read.
 */
class CordovaHost {
    val controller = Robolectric.buildActivity(CordovaActivity::class.java).setup()
    val activity: CordovaActivity get() = controller.get()
    val appView: CordovaWebView
    val plugins: PluginManager

    init {
        activity.loadUrl("file:///android_asset/www/index.html")
        appView = CordovaActivity::class.java.getDeclaredField("appView")
            .apply { isAccessible = true }.get(activity) as CordovaWebView
        plugins = appView.pluginManager
        queue().setBridgeMode(0)
    }

    private fun queue(): NativeToJsMessageQueue =
        appView.javaClass.getDeclaredField("nativeToJsMessageQueue")
            .apply { isAccessible = true }.get(appView) as NativeToJsMessageQueue

    /** What has been sent to JS since the last call, encoded as the bridge sends it. */
    fun results(): String = queue().popAndEncode(false) ?: ""

    fun destroy() {
        registeredService()
        controller.pause().stop().destroy()
    }

    companion object {
        /** The service once the plugin's background registration has attached its listener. */
        fun registeredService(): MjcsEventService {
            var service: MjcsEventService? = null
            MjcsEventService.registerService(RuntimeEnvironment.getApplication()) { service = it }
            waitUntil { service!!.getCustomerJourneyEventListener() != null }
            return service!!
        }

        /** The journey id in a journey's result sent to JS. */
        fun journeyId(result: String) = Regex("\"journeyId\":\"([^\"]+)\"").find(result)!!.groupValues[1]

        /** Runs the main looper until [condition] holds, failing after five seconds. */
        fun waitUntil(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 5000
            while (!condition()) {
                check(System.currentTimeMillis() < deadline) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }
}
