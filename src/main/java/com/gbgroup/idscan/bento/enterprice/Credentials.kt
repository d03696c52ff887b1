package com.gbgroup.idscan.bento.enterprice

import java.io.Serializable

/**
 * What the enterprise service authorises its requests with: the session token handed in by the
 * web view.
 */
class Credentials : Serializable {
    var token: String? = null
}
