package com.gbgroup.idscan.bento.enterprice.listeners

/**
 * Receives the outcome of one enterprise request, on the main thread.
 */
interface EnterpriseServiceListener<T> {
    fun onSuccess(response: T)
    fun onError(code: Int, message: String)
}
