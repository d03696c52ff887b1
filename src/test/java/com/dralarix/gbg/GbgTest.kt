package com.dralarix.gbg

import android.Manifest
import androidx.preference.PreferenceManager
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.customerJourney.CustomerJourneyActivity
import com.wellenix.mjcs.customerJourney.CustomerJourneyConfig
import org.apache.cordova.CordovaActivity
import org.apache.cordova.CordovaWebView
import org.apache.cordova.NativeToJsMessageQueue
import org.apache.cordova.PluginManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the plugin in the Cordova host, as the host loads it from res/xml/config.xml. */
@RunWith(RobolectricTestRunner::class)
class GbgTest {
    private val args = """["def-1","profile","token-1","ref-1","https://127.0.0.1:8443/"]"""
    private lateinit var host: ActivityController<CordovaActivity>
    private lateinit var appView: CordovaWebView

    private fun startHost(): PluginManager {
        host = Robolectric.buildActivity(CordovaActivity::class.java).setup()
        host.get().loadUrl("file:///android_asset/www/index.html")
        appView = CordovaActivity::class.java.getDeclaredField("appView")
            .apply { isAccessible = true }.get(host.get()) as CordovaWebView
        return appView.pluginManager
    }

    /** The bridge's queue, in the mode the web view's JS sets, so results sent to JS can be read. */
    private fun results(): NativeToJsMessageQueue =
        appView.javaClass.getDeclaredField("nativeToJsMessageQueue")
            .apply { isAccessible = true }.get(appView) as NativeToJsMessageQueue

    /** The service once the plugin's background registration has attached its listener. */
    private fun registeredService(): MjcsEventService {
        var service: MjcsEventService? = null
        MjcsEventService.registerService(RuntimeEnvironment.getApplication()) { service = it }
        val deadline = System.currentTimeMillis() + 5000
        while (service!!.getCustomerJourneyEventListener() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        return service!!
    }

    @After
    fun tearDown() {
        if (::host.isInitialized && !host.get().isDestroyed) {
            registeredService()
            host.pause().stop().destroy()
        }
    }

    @Test
    fun gbgInitStartsTheJourneyWithTheGivenArguments() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA)
        startHost().exec("Gbg", "gbgInit", "cb1", args)

        val intent = shadowOf(host.get()).nextStartedActivity
        assertEquals(CustomerJourneyActivity::class.java.name, intent.component!!.className)
        val config = intent.getSerializableExtra(CustomerJourneyActivity.EXTRA_CONFIG) as CustomerJourneyConfig
        assertEquals("https://127.0.0.1:8443/", config.environment)
        assertEquals("token-1", config.credentials.token)
        assertEquals("def-1", config.journeyDefinitionId)
    }

    @Test
    fun gbgInitWithoutCameraAsksForItAndReportsAnInvalidAction() {
        val plugins = startHost()
        results().setBridgeMode(0)
        plugins.exec("Gbg", "gbgInit", "cb1", args)

        assertTrue(shadowOf(host.get()).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertNotEquals(CustomerJourneyActivity::class.java.name, shadowOf(host.get()).nextStartedActivity.component?.className)
        // status 7 is INVALID_ACTION, what the host sends when execute returns false
        assertTrue(results().popAndEncode(false)!!.contains("F07 cb1"))
    }

    @Test
    fun tooFewArgumentsReachTheHostAsAJsonException() {
        val plugins = startHost()
        results().setBridgeMode(0)
        plugins.exec("Gbg", "gbgInit", "cb2", """["def-1","profile"]""")

        assertTrue(results().popAndEncode(false)!!.contains("F08 cb2"))
    }

    @Test
    fun initializeAttachesTheJourneyListenerAndOnDestroyDetachesIt() {
        startHost()
        val service = registeredService()
        assertNotNull(service.getCustomerJourneyEventListener())
        assertNull(service.getMultiJourneyDefinitionListener())

        host.pause().stop().destroy()
        assertNull(service.getCustomerJourneyEventListener())
        var next: MjcsEventService? = null
        MjcsEventService.registerService(host.get()) { next = it }
        assertNotSame(service, next)
    }

    @Test
    fun withThePreferenceTheFixedDefinitionIsPicked() {
        val context = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("customer_journey_definition", true).commit()
        startHost().exec("Gbg", "gbgInit", "cb1", args)

        val listener = registeredService().getMultiJourneyDefinitionListener()
        assertEquals("def-1", listener!!.onList(emptyList()))
    }
}
