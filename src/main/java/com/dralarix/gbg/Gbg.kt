/*
 * Connects a Cordova web view to the MJCS customer journey SDK. When the plugin is created, it
 * registers the SDK event service on a worker thread, and the registration callback attaches the
 * journey event listener and the journey definition listener. For the gbgInit action, execute
 * stores the arguments and the callback, checks the camera permission, and has initGbg start
 * CustomerJourneyActivity on the UI thread. Journey results come back asynchronously through the
 * event listener and are sent to the stored callback. Every execute call overwrites the shared
 * arguments and callback, so listener events use whatever the latest call stored.
 */
package com.dralarix.gbg

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.preference.PreferenceManager

import com.gbgroup.idscan.bento.enterprice.AdditionalDataEntry
import com.gbgroup.idscan.bento.enterprice.Credentials
import com.gbgroup.idscan.bento.enterprice.journey.Action
import com.gbgroup.idscan.bento.enterprice.response.ResponseJourney
import com.gbgroup.idscan.bento.enterprice.response.data.JourneyDefinition
import com.gbgroup.idscan.bento.enterprice.response.data.ResponseVersionInfo
import com.wellenix.mjcs.CustomerJourneyEventListener
import com.wellenix.mjcs.MJCS
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.MultiJourneyDefinitionListener
import com.wellenix.mjcs.customerJourney.CustomerJourneyActivity
import com.wellenix.mjcs.customerJourney.CustomerJourneyConfig
import com.wellenix.mjcs.customerJourney.CustomerJourneyError
import com.wellenix.mjcs.customerJourney.EnterpriseRequestModifier

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Cordova plugin entry point for the GBG SDK; starts GBG customer journeys
 * and reports their results back to the web view.
 */

class Gbg : CordovaPlugin() {
    /**
     * Set only inside the registration callback in initialize. Any use before that callback runs
     * throws, which is why onDestroy checks isInitialized.
     */
    internal lateinit var service : MjcsEventService
    /**
     * Holds the callback from the latest execute call. Every journey completion, failure or
     * cancellation is reported here, not to the call that started the journey.
     */
    private lateinit var publicCallbackContext: CallbackContext
    private lateinit var customerJourneyEventListener: CustomerJourneyEventListener
    private lateinit var arguments: JSONObject
    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(cordova.activity.applicationContext)
    }
    /**
     * Returns the journeyDefinitionId from the latest execute call and ignores the offered list.
     * It depends on execute having set arguments before the SDK calls it.
     */
    private val multipleJourneyDefinitionListener = object: MultiJourneyDefinitionListener {
        override fun onList(journeyDefinitionList : List<JourneyDefinition>): String {
            return arguments.getString("journeyDefinitionId")
        }
    }

    companion object {
        /**
         * Passed to cordova.requestPermission to tag the camera permission request.
         */
        private const val CAMERA_REQUEST_CODE = 121
        private const val MAP_KEY = "key"
        private const val MAP_VALUE = "value"
    }

    /**
     * Reads positions 0 to 4 of args into named keys. An args array shorter than five entries
     * makes getString throw JSONException out of this method. When args is null, each put receives
     * null, and JSONObject.put removes the key, so later getString calls throw instead.
     */
    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray?, callbackContext: CallbackContext): Boolean {
        this.publicCallbackContext = callbackContext
        this.arguments = JSONObject().also {
            it.put("journeyDefinitionId", args?.getString(0))
            it.put("profile", args?.getString(1))
            it.put("sessionToken", args?.getString(2))
            it.put("customReference", args?.getString(3))
            it.put("baseUrl", args?.getString(4))
        }
        // Any other action returns true after only storing the arguments and callback.
        if (action == "gbgInit") {
            //CHECK PERMISSION FOR CAMERA
            if(ActivityCompat.checkSelfPermission(cordova.activity.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                // On this path execute returns false and initGbg is not called.
                cordova.requestPermission(this, CAMERA_REQUEST_CODE, Manifest.permission.CAMERA)
                return false
            } else {
                //IF PERMISSION GRANTED THEN PROCEED AS USUAL
                initGbg(callbackContext, this.arguments)
            }
        }
        return true
    }

    /**
     * Registration runs on Cordova's thread pool. Inside the callback, service must be assigned
     * first, because both listener setters dereference it.
     */
    override fun initialize(cordova: CordovaInterface, webView: CordovaWebView) {
        super.initialize(cordova, webView)
        cordova.threadPool.execute ( object : Runnable {
            override fun run() {
                // Once the event service is registered, hook up the journey listeners
                MjcsEventService.registerService( cordova.activity ) {
                    service = it
                    setCustomerJourneyEventListener()
                    setJourneyDefinition()
                }
            }
        })
    }

    /**
     * Initializes MJCS with the application context when Cordova sets up the plugin.
     */
    override fun pluginInitialize() {
        MJCS.init(cordova.activity.applicationContext)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause(multitasking: Boolean) {
        super.onPause(multitasking)
    }

    override fun onReset() {
        super.onReset()
    }

    override fun onDestroy() {
        // The listener is detached before unregistering, so no journey event reaches this plugin
        // during teardown. Before the registration callback has run there is nothing to detach.
        if (::service.isInitialized) {
            service.setCustomerJourneyEventListener(null)
            service.unregisterService( cordova.activity.applicationContext )
        }
        super.onDestroy()
    }

     /**
     * Initializing Gbg SDK
     * Builds the customer journey configuration and starts the journey activity
     */
    private fun initGbg( callbackContext: CallbackContext, arguments: JSONObject){
        // Building the config and calling startActivity both happen on the UI thread. Any error is
        // reported to the callbackContext given here, not to publicCallbackContext.
        cordova.activity.runOnUiThread {
            try {
                // Credentials carry the session token
                val credentials = Credentials().also {
                    // A missing sessionToken, for example after null args removed the key, throws
                    // JSONException, which is caught below.
                    it.token = arguments.getString("sessionToken")
                }
                // The baseUrl argument becomes the environment passed to the config builder.
                val environment = arguments.getString("baseUrl")
                val customerJourneyConfig = CustomerJourneyConfig.Builder(environment, credentials)
                    .setCertificates( emptyList() )// certs: This method sets the public certificates which will be used to validate the response from MJCS.
                    .setJourneyDefinitionId( arguments.getString("journeyDefinitionId") ) //When this is not set,  the list of journeyDefinitions will be displayed.
                    .build()

                // The config travels to CustomerJourneyActivity as an intent extra under
                // EXTRA_CONFIG.
                val intent = Intent(cordova.activity.applicationContext, CustomerJourneyActivity::class.java).also {
                    it.putExtra(CustomerJourneyActivity.EXTRA_CONFIG, customerJourneyConfig)
                }
                cordova.activity.startActivity( intent )

            } catch (e: JSONException) {
                val result = PluginResult(PluginResult.Status.ERROR)
                e.printStackTrace()
                callbackContext.error("Error encountered: $e")
                callbackContext.sendPluginResult(result)
            } catch (e:ClassNotFoundException){
                val result = PluginResult(PluginResult.Status.ERROR)
                e.printStackTrace()
                callbackContext.error("Error encountered: $e")
                callbackContext.sendPluginResult(result)
            }
        }
    }


    /**
     * Builds the event listener and attaches it to service. The listener's methods read arguments
     * and publicCallbackContext only when the SDK calls them, so those callbacks use the values
     * stored by the most recent execute.
     */
    internal fun setCustomerJourneyEventListener()  {

        customerJourneyEventListener = object: CustomerJourneyEventListener {
            override fun onServerInfo(serverVersionInfo: ResponseVersionInfo) {
                // Server info is not used
            }

            override fun onEnterpriseRequest(
                enterpriseRequest: EnterpriseRequestModifier,
                requiredAction: Action
            ): EnterpriseRequestModifier {
                /**
                 * Attaches the custom reference passed from the web view to the request
                 */
                return enterpriseRequest.also {
                    // Each enterprise request gets a customReference entry. If that key is absent
                    // from arguments, getString throws here.
                    it.additionalData.add(AdditionalDataEntry( "customReference", arguments.getString("customReference") ))
                }
            }

            // Success sends a JSON object with journeyId and highLevelResult under "response".
            override fun onJourneyCompleted(response: ResponseJourney) {
                val result = PluginResult(PluginResult.Status.OK, parseCustomerJourneySuccess(response))
                publicCallbackContext.sendPluginResult(result)
            }

            // Failure and cancellation produce the same error JSON shape, so the web view cannot
            // tell them apart by structure.
            override fun onJourneyFailed(error: CustomerJourneyError) {
                val result = PluginResult(PluginResult.Status.ERROR)
                publicCallbackContext.error(parseCustomerJourneyError( error ))
                publicCallbackContext.sendPluginResult(result)
            }

            override fun onJourneyCanceled(error: CustomerJourneyError) {
                val result = PluginResult(PluginResult.Status.ERROR)
                publicCallbackContext.error(parseCustomerJourneyError( error ))
                publicCallbackContext.sendPluginResult(result)
            }
        }
        service.setCustomerJourneyEventListener( customerJourneyEventListener )

    }

    /**
     * The preference "customer_journey_definition" defaults to false, which clears the
     * multi-journey listener. The preference is read only when the registration callback runs, so
     * a later change takes effect only if registration runs again.
     */
    internal fun setJourneyDefinition()  {
        if (prefs.getBoolean("customer_journey_definition", false)) {
            service.setMultiJourneyDefinitionListener(multipleJourneyDefinitionListener)
        } else {
            service.setMultiJourneyDefinitionListener(null)
        }

    }

    /**
     * errorCode is stored as a string, so a numeric code such as 5 arrives in the web view as "5".
     */
    private fun parseCustomerJourneyError(error: CustomerJourneyError): JSONObject {
        val json = JSONObject()
        json.run {
            put("journeyId", error.journeyId)
           put("errorCode", error.code.toString() )
            put("error", error.message)
        }

        return json
    }

    private fun parseCustomerJourneySuccess(response: ResponseJourney): JSONObject {
        val json = JSONObject()
        json.run {
            put("journeyId", response.journeyId)
            put("response", response.highLevelResult)
        }
        return json
    }

}
