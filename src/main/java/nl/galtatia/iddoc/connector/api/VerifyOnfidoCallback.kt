/*
 * Receives an Onfido verification: the check together with its report on success, or the failure's
 * throwable.
 */
package nl.galtatia.iddoc.connector.api

import nl.galtatia.iddoc.connector.data.OnfidoCheck
import nl.galtatia.iddoc.connector.data.OnfidoReport

interface VerifyOnfidoCallback {
    fun onVerifyOnfidoResult(check: OnfidoCheck, report: OnfidoReport)
    fun onVerifyOnfidoError(throwable: Throwable)
}
