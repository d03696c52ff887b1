package com.pelmelin.nfc.utils

import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ReadIDSession

object MrzUtils {
    private const val TD1_LENGTH = 90
    private const val TD1_LINE_LENGTH = 30

    /**
     * The chip's MRZ split into its lines (3 of 30 characters for TD1, otherwise 2 halves: 36 for
     * TD2, 44 for TD3), or a driving licence's SAI as one line. Null when the session holds neither.
     */
    fun getMrzLines(session: ReadIDSession?): List<String>? =
        when (val content = session?.documentContent) {
            is ICAODocumentContent -> content.mrzString?.takeIf { it.isNotEmpty() }?.let {
                it.chunked(if (it.length == TD1_LENGTH) TD1_LINE_LENGTH else (it.length + 1) / 2)
            }
            is EDLDocumentContent -> content.saiString?.takeIf { it.isNotEmpty() }?.let { listOf(it) }
            else -> null
        }
}
