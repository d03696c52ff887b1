package com.gbgroup.idscan.bento.enterprice

/**
 * One key/value pair sent with an enterprise request, beside the request's own fields.
 */
data class AdditionalDataEntry(val key: String, val value: String)
