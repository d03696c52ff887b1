package nl.galtatia.logging.android

import com.google.gson.Gson
import java.io.Serializable
import nl.galtatia.logging.data.LogMessage

/**
 * logMessage is transient, so Java serialization leaves it out. It exists only in memory.
 */
class SerializableLogMessage(

        @field:Transient var logMessage: LogMessage) : Serializable {

    companion object {

        private val gson = createGson()

        private fun createGson(): Gson? {
            var gson: Gson? = null
            try {
                gson = Gson()
            } catch (e: Exception) {
                // do nothing
            }

            return gson
        }
    }
}
