package nl.galtatia.nfcjmrtd

import android.app.Activity
import android.nfc.tech.IsoDep
import android.os.Looper
import android.widget.TextView
import chip.ChipCardService
import chip.ChipDocument
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import net.sf.scuba.smartcards.CommandAPDU
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.utils.ElapsedClock
import org.jmrtd.BACKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowIsoDep

/** An IsoDep whose APDUs go to the chip stand-in. */
@Implements(IsoDep::class)
class ChipIsoDep : ShadowIsoDep() {
    @Implementation
    public override fun transceive(data: ByteArray): ByteArray = card!!.transmit(CommandAPDU(data)).bytes

    companion object {
        var card: ChipCardService? = null
    }
}

/** Job C3 on Android: the licence check in front of MRTDManager, and the reading task behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChipIsoDep::class])
class ReadingTest {
    private val key = BACKey("XA0001234", "850101", "300101")
    private val ignored = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MRTDProgressCallback::class.java)) { _, _, _ -> null } as MRTDProgressCallback

    private fun request(session: ReadIDSession): MRTDReadRequest {
        var built: MRTDReadRequest? = null
        MRTDReadRequestBuilder(RuntimeEnvironment.getApplication()).withICAOMRZData("P<", "NLD", "850101", "300101")
            .build(session, key, object : MRTDReadRequestBuilder.ResultCallback {
                override fun onResult(request: MRTDReadRequest) { built = request }
            })
        shadowOf(Looper.getMainLooper()).idle()
        return built!!
    }

    @Test
    fun readDocumentShowsTheLicenceExpiredDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MRTDManager.readDocument(activity, request(ReadIDSession()), ignored)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(android.R.id.message)!!.text.contains("license has expired"))
    }

    @Test
    fun theReadingTaskReadsThePassportIntoTheSession() {
        ChipIsoDep.card = ChipCardService(ChipDocument.passport("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", byteArrayOf(1, 2))).apply { open() }
        val session = ReadIDSession()
        val done = CountDownLatch(1)
        ConcurrentReadingTask(session, request(session), ElapsedClock.now(), ReadSessionLogger(RuntimeEnvironment.getApplication(), session), null, ignored,
            null, ShadowIsoDep.newInstance(), 2000, 2000) { done.countDown() }.start()
        done.await(30, TimeUnit.SECONDS)

        val content = session.documentContent as ICAODocumentContent
        assertEquals(listOf("DE BRUIJN", "ANNA", "01.01.1985", "NLD"), listOf(content.primaryIdentifier, content.secondaryIdentifier, content.interpretedDateOfBirth, content.nationality))
        assertEquals(listOf(1, 2), session.nfcSession.dataGroups.keys.take(2))
    }
}
