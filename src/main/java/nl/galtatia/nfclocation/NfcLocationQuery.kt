/*
 * Asks the session for a device's NFC location by manufacturer and model, and maps the index it
 * returns to a DeviceNFCLocation. Only sessions that are a MetadataRetriever can do this, so
 * callers must check canQuery() first. Results and errors reach the caller only through the given
 * handlers.
 */
package nl.galtatia.nfclocation

import nl.galtatia.iddoc.connector.api.MetadataRetriever
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler

class NfcLocationQuery(private val session: ReadIDSession) {
    fun canQuery(): Boolean {
        return session is MetadataRetriever
    }

    fun queryDeviceLocation(
            manufacturer: String,
            deviceModel: String,
            successHandler: SuccessHandler<DeviceNFCLocation?>,
            errorHandler: ErrorHandler) {
        // check throws IllegalStateException when canQuery() is false, before any cast or request.
        check(canQuery()) { "Only call getNFCLocation() when canQuery() returns true!" }
        val sessionRetriever = session as MetadataRetriever
        sessionRetriever.getDeviceNFCLocation(manufacturer, deviceModel,
                { index -> deliverLocation(successHandler, index) }, errorHandler)
    }

    private fun deliverLocation(successHandler: SuccessHandler<DeviceNFCLocation?>, index: Int?) {
        // A null index gives a null location, which is still delivered through onSuccess rather
        // than as an error.
        val deviceNfcLocation = index?.let { DeviceNFCLocation.locationAtIndex(it) }
        successHandler.onSuccess(deviceNfcLocation)
    }

}
