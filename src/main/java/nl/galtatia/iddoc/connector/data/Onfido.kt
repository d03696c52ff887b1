package nl.galtatia.iddoc.connector.data

/** The status and result of an Onfido check. */
data class OnfidoCheck(val status: String?, val result: String?)

/** The status and result of an Onfido report. */
data class OnfidoReport(val status: String?, val result: String?)
