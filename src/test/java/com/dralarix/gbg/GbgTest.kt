/*
 * Runs the Gbg Cordova plugin end to end through CordovaHost. Each test builds a fresh host and
 * calls gbgInit through the plugin manager with a JSON argument array. It then checks the started
 * activity, the permission request or the encoded result the bridge sends to JS. The remaining
 * tests wait for the plugin's background registration with MjcsEventService and check which
 * listeners are attached or detached. tearDown skips destroy when a test has already destroyed the
 * activity.
 */
package com.dralarix.gbg

import android.Manifest
import androidx.preference.PreferenceManager
import com.dralarix.gbg.CordovaHost.Companion.registeredService
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.customerJourney.CustomerJourneyActivity
import com.wellenix.mjcs.customerJourney.CustomerJourneyConfig
import org.apache.cordova.CordovaInterfaceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Runs the plugin in the Cordova host, as the host loads it from res/xml/config.xml. */
@RunWith(RobolectricTestRunner::class)
class GbgTest {
    /**
     * The tests read these back by position: index 0 becomes journeyDefinitionId, index 2 the
     * token and index 4 the environment. Indices 1 and 3 are never checked.
     */
    private val args = """["def-1","profile","token-1","ref-1","https://127.0.0.1:8443/"]"""
    private lateinit var host: CordovaHost

    @After
    fun tearDown() {
        if (!host.activity.isDestroyed) host.destroy()
    }

    @Test
    fun gbgInitStartsTheJourneyWithTheGivenArguments() {
        // CAMERA is granted before the host exists, so gbgInit can start the journey at once; the
        // next test leaves it ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        host = CordovaHost()
        host.plugins.exec("Gbg", "gbgInit", "cb1", args)

        // nextStartedActivity takes the activity's next started intent, and the journey config
        // travels in it as a Serializable extra.
        val intent = shadowOf(host.activity).nextStartedActivity
        assertEquals(CustomerJourneyActivity::class.java.name, intent.component!!.className)
        val config = intent.getSerializableExtra(CustomerJourneyActivity.EXTRA_CONFIG) as CustomerJourneyConfig
        assertEquals("https://127.0.0.1:8443/", config.environment)
        assertEquals("token-1", config.credentials.token)
        assertEquals("def-1", config.journeyDefinitionId)
    }

    @Test
    fun gbgInitWithoutCameraAsksForItAndReportsAnInvalidAction() {
        host = CordovaHost()
        host.plugins.exec("Gbg", "gbgInit", "cb1", args)

        assertTrue(shadowOf(host.activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertNotEquals(CustomerJourneyActivity::class.java.name, shadowOf(host.activity).nextStartedActivity.component?.className)
        // status 7 is INVALID_ACTION, what the host sends when execute returns false
        assertTrue(host.results().contains("F07 cb1"))
    }

    @Test
    fun tooFewArgumentsReachTheHostAsAJsonException() {
        host = CordovaHost()
        // Only two elements are given where five are read, so reading a missing index throws. The
        // host reports this with status 8, seen as F08, for callback cb2.
        host.plugins.exec("Gbg", "gbgInit", "cb2", """["def-1","profile"]""")

        assertTrue(host.results().contains("F08 cb2"))
    }

    @Test
    fun initializeAttachesTheJourneyListenerAndOnDestroyDetachesIt() {
        host = CordovaHost()
        // registeredService waits until the background registration has attached the journey
        // listener, so the asserts below do not race that thread.
        val service = registeredService()
        assertNotNull(service.getCustomerJourneyEventListener())
        // Without the customer_journey_definition preference, no definition listener is set.
        assertNull(service.getMultiJourneyDefinitionListener())

        host.destroy()
        assertNull(service.getCustomerJourneyEventListener())
        var next: MjcsEventService? = null
        // Registering after destroy hands out a different instance than the one the plugin was
        // given.
        MjcsEventService.registerService(host.activity) { next = it }
        assertNotSame(service, next)
    }

    @Test
    fun destroyedBeforeTheServiceIsRegisteredThePluginTearsDown() {
        host = CordovaHost()
        // the host's thread pool is busy, so the plugin's registration has not run yet
        val busy = CountDownLatch(1)
        val pool = Executors.newSingleThreadExecutor().apply { execute { busy.await() } }
        val plugin = Gbg()
        // The plugin gets the blocked pool, so its registration task is queued behind
        // busy.await().
        plugin.initialize(CordovaInterfaceImpl(host.activity, pool), host.appView)
        // onDestroy runs while registration is still queued; countDown then lets the registration
        // run after the teardown, which is the order under test.
        plugin.onDestroy()
        busy.countDown()
        pool.shutdown()
        pool.awaitTermination(5, TimeUnit.SECONDS)
    }

    @Test
    fun withThePreferenceTheFixedDefinitionIsPicked() {
        // commit writes the preference synchronously, so it is in place before the host is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("customer_journey_definition", true).commit()
        host = CordovaHost()
        host.plugins.exec("Gbg", "gbgInit", "cb1", args)

        // the definition listener is set just after the journey listener, on the same background thread
        val service = registeredService()
        CordovaHost.waitUntil { service.getMultiJourneyDefinitionListener() != null }
        // onList gets an empty list and still returns the definition id passed as the first
        // argument.
        assertEquals("def-1", service.getMultiJourneyDefinitionListener()!!.onList(emptyList()))
    }
}
