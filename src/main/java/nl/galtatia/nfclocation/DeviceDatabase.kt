package nl.galtatia.nfclocation

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import java.io.IOException
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.SuccessHandler

/**
 * Database for getting device information from, either from the server or from local data.
 */
internal class DeviceDatabase @Throws(IllegalArgumentException::class) constructor(
    context: Context,
    readIDSession: ReadIDSession
) {

    /** The connection to the server  */
    private val remoteDatabase: NfcLocationQuery

    /** Local database to use instead of an actual server for queries  */
    private val localDatabase: LocalDeviceDatabase?

    /**
     * Creates a DeviceDatabase.
     *
     * @param context the application context
     * @param readIDSession the read session
     * @throws IllegalArgumentException if called with a ClientOnlyReadIDSession and there is no local device
     *         database. Add the ReadPro for Clients
     *         dependency to your project dependencies to add a device database to the app to pass this error.
     *         When called with a ClientServerReadIDSession no local database is needed.
     */
    init {
        remoteDatabase = NfcLocationQuery(readIDSession)
        // The CSV asset and key are loaded only when the server cannot be queried; otherwise no
        // local database exists. An IOException from the asset or the key provider becomes
        // IllegalArgumentException, so construction fails rather than leaving no data source at
        // all.
        localDatabase = if (!remoteDatabase.canQuery()) {
            try {
                context.assets.open("ddata.csv", AssetManager.ACCESS_BUFFER).use { dbFile ->
                    val key = DatabaseKeyProvider.getKey(context)
                    LocalDeviceDatabase(dbFile, key)
                }
            } catch (e: IOException) {
                throw IllegalArgumentException("No database available for device info. For Client-Server: pass a valid ClientServerReadIDSession. For Client-Only: make sure you have added galtatia-mrtd-verifier-android to your dependencies.")
            }

        } else {
            null
        }
    }

    /**
     * Looks up the location of the NFC chip in this device in the device database.
     *
     * @param manufacturer the manufacturer of the device
     * @param model the device model
     * @param successHandler called with the device NFC location.
     */
    fun lookup(
        manufacturer: String?,
        model: String?,
        successHandler: SuccessHandler<DeviceNFCLocation?>
    ) {
        // canQuery() is checked again on each call. The server is used only when both names are
        // present; with either name null the result is null without any query.
        if (remoteDatabase.canQuery() && manufacturer != null && model != null) {
            // A server failure is reported as a successful null result, so the handler is still
            // called and the manager falls back to its default.
            remoteDatabase.queryDeviceLocation(manufacturer, model, successHandler) { e ->
                logRemoteError(
                    successHandler,
                    e
                )
            }
        } else {
            successHandler.onSuccess(if (manufacturer != null && model != null) lookupLocal(
                manufacturer,
                model
            ) else null)
        }
    }

    /**
     * Device location query failed, log the exception and return null.
     *
     * @param e the failure
     */
    private fun logRemoteError(
        successHandler: SuccessHandler<DeviceNFCLocation?>,
        e: Throwable
    ) {
        Log.w("DeviceDB", "Failed to get device info from server, returning null", e)
        successHandler.onSuccess(null)
    }

    /**
     * Get the device NFC location info and return it.
     *
     * @param manufacturer the manufacturer
     * @param model the model
     * @return the device NFC location
     */
    private fun lookupLocal(manufacturer: String, model: String): DeviceNFCLocation? {
        // Returns null when no local database was loaded, which happens when the server could be
        // queried at construction time.
        return localDatabase?.lookup(manufacturer, model)
    }
}
