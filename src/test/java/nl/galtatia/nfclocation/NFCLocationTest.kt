/*
 * Checks, under Robolectric, where the NFC antenna of a device and the chip of a document are
 * reported to be. DeviceDatabase and NFCLocationManager answer through callbacks, so await and its
 * wrappers lookup and result turn each callback into a CompletableFuture while running the main
 * looper. A plain ReadIDSession gets its answers from the bundled database; a session created by
 * MRTDSessionManager against a StandInServer gets them from that server, which each test fills
 * before querying and tearDown stops. The last test decrypts the bundled metadata asset itself and
 * queries it by document dates and versions.
 */
package nl.galtatia.nfclocation

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.net.URL
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.net.ssl.HttpsURLConnection
import nl.galtatia.docmetadata.MetadataDB
import nl.galtatia.docmetadata.ReadLocationInfo
import nl.galtatia.docmetadata.SupportType
import nl.galtatia.iddoc.connector.MRTDConnectorConfiguration
import nl.galtatia.iddoc.connector.model.MRTDSessionManager
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.SuccessHandler
import nl.galtatia.nfcjmrtd.utils.CryptoUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The device's antenna location from the bundled database or the stand-in server, and the document database. */
@RunWith(RobolectricTestRunner::class)
class NFCLocationTest {
    private val context = RuntimeEnvironment.getApplication()
    private var server: StandInServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * Starts the call, then runs main looper tasks every 20 ms until the future is done or 20
     * seconds pass; get with a zero timeout then throws TimeoutException if it never finished, or
     * ExecutionException if it completed exceptionally.
     */
    private fun <T> await(start: (CompletableFuture<T?>) -> Unit): T? {
        val result = CompletableFuture<T?>()
        start(result)
        val end = System.currentTimeMillis() + 20_000
        while (!result.isDone && System.currentTimeMillis() < end) {
            // Robolectric holds tasks posted to the main looper until it is idled, so callbacks
            // delivered there run during this loop.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result.get(0, TimeUnit.SECONDS)
    }

    /**
     * Completes with whatever the handler receives, so a null result means no location was found.
     */
    private fun lookup(database: DeviceDatabase, manufacturer: String?, model: String?) =
        await<DeviceNFCLocation> { f -> database.lookup(manufacturer, model, SuccessHandler { f.complete(it) }) }

    @Test
    fun deviceLocationComesFromTheBundledDatabase() {
        val database = DeviceDatabase(context, ReadIDSession())
        assertEquals(DeviceNFCLocation.BACK_ABOVE_MIDDLE, lookup(database, "Google", "Pixel 7"))
        // an unknown model of a known manufacturer gets the manufacturer's location
        assertEquals(DeviceNFCLocation.BACK_MIDDLE_LEFT, lookup(database, "samsung", "SM-A000"))
        // A manufacturer missing from the database gives null, and so does a null manufacturer
        // even for a model that is known.
        assertNull(lookup(database, "Nokia", "3310"))
        assertNull(lookup(database, null, "Pixel 7"))
    }

    @Test
    fun aTurkishDeviceFindsItsLocationToo() {
        val locale = Locale.getDefault()
        // Under a Turkish default locale, upper-casing without a locale turns i into dotted İ, so
        // this checks that Pixel 7 is still matched; finally restores the old default so later
        // tests run under it.
        Locale.setDefault(Locale("tr", "TR"))
        try {
            assertEquals(DeviceNFCLocation.BACK_ABOVE_MIDDLE, lookup(DeviceDatabase(context, ReadIDSession()), "Google", "Pixel 7"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun aServerSessionAsksTheServerWhere404MeansNone() {
        // Kept in server so tearDown stops it even when an assertion fails.
        val standIn = StandInServer(0, emptyMap()).also { server = it }
        // A JVM-wide default: every HttpsURLConnection opened afterwards uses this factory, so the
        // session and lookup requests connect with the server's client context.
        HttpsURLConnection.setDefaultSSLSocketFactory(standIn.clientContext().socketFactory)
        standIn.addDeviceLocation("Nokia", "3310", 9)
        val manager = MRTDSessionManager(MRTDConnectorConfiguration(URL(standIn.baseUrl()), "journey-1:token-1"))
        // createSession reports through a success and an error callback; an error completes the
        // future exceptionally, so get throws before the !! is reached.
        val session = await<ReadIDSession> { f -> manager.createSession({ f.complete(it) }, { f.completeExceptionally(it) }) }!!
        val database = DeviceDatabase(context, session)

        // With a server session the location comes from the entry added above.
        assertEquals(DeviceNFCLocation.BACK_MIDDLE_RIGHT, lookup(database, "Nokia", "3310"))
        // With a plain session this model is found in the bundled database, but here it is null:
        // the server has no entry, and this lookup does not fall back to the bundled data.
        assertNull(lookup(database, "Google", "Pixel 7"))
    }

    /**
     * Adapts NFCLocationManager.ResultCallback to await, completing the future with the first
     * value passed to onResult.
     */
    private fun <T> result(query: (NFCLocationManager.ResultCallback<T>) -> Unit) = await<T> { f ->
        query(object : NFCLocationManager.ResultCallback<T> { override fun onResult(value: T) { f.complete(value) } })
    }

    @Test
    fun documentLocationsComeFromTheBundledDatabaseOrTheServer() {
        val local = NFCLocationManager(context, ReadIDSession())
        assertEquals(DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE, result<DocNFCLocation> { local.getDocNFCLocation("P<", "NLD", "850101", "300101", it) })
        assertEquals(DocNFCLocation.ID_CARD, result<DocNFCLocation> { local.getDocNFCLocation("I<", "BEL", "850101", "300101", it) })
        assertEquals(nl.galtatia.mrtd.model.NFCChipSupport.UNSUPPORTED, result<nl.galtatia.mrtd.model.NFCChipSupport> { local.getDocNFCChipSupport("D1", "NLD", "2", it) })
        // The direct DeviceDatabase lookup for this device gives null in the first test, yet the
        // manager answers BACK_TOP_MIDDLE.
        assertEquals(DeviceNFCLocation.BACK_TOP_MIDDLE, result<DeviceNFCLocation> { local.getDeviceNFCLocation("Nokia", "3310", it) })

        val standIn = StandInServer(0, emptyMap()).also { server = it }
        HttpsURLConnection.setDefaultSSLSocketFactory(standIn.clientContext().socketFactory)
        // The PASSPORT_FRONT_LOW field of this payload is what the remote manager must report for
        // a Belgian passport with these dates.
        standIn.addDocumentInfo("icao", "1765929600000\nICAO,P<,BEL,,,PASSPORT_FRONT_LOW,SUPPORTED,NONE,NONE,false\n".toByteArray(), "P<", "BEL", "850101", "300101")
        val manager = MRTDSessionManager(MRTDConnectorConfiguration(URL(standIn.baseUrl()), "journey-1:token-1"))
        val remote = NFCLocationManager(context, await<ReadIDSession> { f -> manager.createSession({ f.complete(it) }, { f.completeExceptionally(it) }) }!!)
        assertEquals(DocNFCLocation.PASSPORT_FRONT_LOW, result<DocNFCLocation> { remote.getDocNFCLocation("P<", "BEL", "850101", "300101", it) })
    }

    @Test
    fun documentVersionsOfTheBundledDatabase() {
        // The key for metadata.enc comes from DatabaseKeyProvider, and the asset is decrypted as a
        // stream through the cipher CryptoUtil builds in decrypt mode.
        val key = DatabaseKeyProvider.getKey(context)
        val db = MetadataDB(CipherInputStream(context.assets.open("metadata.enc"), CryptoUtil.createCipher(Cipher.DECRYPT_MODE, key)))

        // The same passport type and issuer give different records for the dates 170228 and
        // 270301, and a null date gives no record.
        assertEquals(ReadLocationInfo.PASSPORT_FRONT_LOW, db.getDocumentVersion("P<", "DEU", "850101", "170228").readLocation)
        assertEquals(SupportType.SUPPORTED, db.getDocumentVersion("P<", "DEU", "850101", "270301").chipSupport)
        assertNull(db.getDocumentVersion("P<", "DEU", "850101", null))
        // Driving licences are looked up by version number instead: version 2 has a record marked
        // unsupported, and version 3 has none.
        assertEquals(SupportType.UNSUPPORTED, db.getDocumentVersion("D1", "NLD", 2).chipSupport)
        assertNull(db.getDocumentVersion("D1", "NLD", 3))
    }
}
