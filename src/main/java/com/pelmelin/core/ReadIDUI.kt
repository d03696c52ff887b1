package com.pelmelin.core

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.pelmelin.core.activities.ReadIDActivity
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface
import com.pelmelin.core.results.BaseResult
import com.pelmelin.core.results.Failure
import com.pelmelin.core.utils.NfcUtils

/**
 * Entry point of the screens: start ReadIDActivity with the intent of createIntent, then read the
 * outcome with getResult or getFailure, and clearAllData when done.
 */
object ReadIDUI {

    /**
     * Makes the flow the current run. An NFC-only flow brings its access key, document info and
     * document type with it.
     */
    @JvmStatic
    fun createIntent(context: Context, flow: Flow): Intent {
        ReadIDData.clear()
        ReadIDData.setFlow(flow)
        if (flow is NFCOnlyFlowInterface) {
            ReadIDData.setNFCAccessKey(flow.nfcAccessKey)
            ReadIDData.setDocumentInfo(flow.documentInfo)
            ReadIDData.setSelectedInternalDocumentTypes(listOf(flow.nfcAccessKey.documentType.internalDocumentType))
        }
        return Intent(context, ReadIDActivity::class.java)
    }

    /**
     * The results stay in memory, so data is not read; it is taken for the caller's convenience.
     */
    @JvmStatic
    fun <T : BaseResult> getResult(type: Class<T>, @Suppress("UNUSED_PARAMETER") data: Intent?): T? =
        ReadIDData.getResult(type)

    @JvmStatic
    fun getFailure(): Failure? = ReadIDData.getFailure()

    @JvmStatic
    fun clearAllData() {
        ReadIDData.clear()
    }

    /**
     * Tags found while the activity is in front are delivered to it with onNewIntent instead of
     * starting other apps.
     */
    @JvmStatic
    fun enableForegroundDispatcher(activity: Activity) {
        val adapter = NfcUtils.getNfcAdapter(activity) ?: return
        val intent = Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE)
        adapter.enableForegroundDispatch(activity, pendingIntent, null, null)
    }

    @JvmStatic
    fun disableForegroundDispatcher(activity: Activity) {
        NfcUtils.getNfcAdapter(activity)?.disableForegroundDispatch(activity)
    }
}
