package nl.galtatia.nfcjmrtd.utils

import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.NfcManager

object NfcAdapterProvider {

    /* Access to the nfcAdapter through the nfcManager system service. */
    fun getNfcAdapter(context: Context): NfcAdapter? {
        return (context.getSystemService(Context.NFC_SERVICE) as? NfcManager)?.defaultAdapter
    }
}
