package nl.galtatia.logging.android

import com.google.gson.Gson
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import nl.galtatia.logging.data.LogMessage

/**
 * logMessage is transient, so Java serialization leaves the object out; writeObject and readObject
 * carry it as its Gson JSON text instead.
 */
class SerializableLogMessage(

        @field:Transient var logMessage: LogMessage) : Serializable {

    private fun writeObject(out: ObjectOutputStream) {
        out.writeObject(gson!!.toJson(logMessage))
    }

    private fun readObject(input: ObjectInputStream) {
        logMessage = gson!!.fromJson(input.readObject() as String, LogMessage::class.java)
    }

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
