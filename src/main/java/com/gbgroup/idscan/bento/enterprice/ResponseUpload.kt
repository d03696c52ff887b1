package com.gbgroup.idscan.bento.enterprice

import com.gbgroup.idscan.bento.enterprice.journey.Action

/**
 * The server's answer to a journey's start or to an upload: the step it requires next and the
 * fields it has extracted so far, keyed like "ExtractedFields.DocumentNumber".
 */
class ResponseUpload(
    val journeyId: String,
    val nextRequiredAction: Action,
    val entryData: Map<String, String>?
)
