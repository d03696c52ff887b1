package com.pelmelin.nfc.results

import android.graphics.Bitmap
import com.pelmelin.core.results.BaseResult
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * The outcome of a chip read: the committed session and the face and signature images read from
 * it.
 */
class NFCResult(
    val readIDSession: ReadIDSession?,
    val faceImage: Bitmap?,
    val signatureImage: Bitmap?,
) : BaseResult()
