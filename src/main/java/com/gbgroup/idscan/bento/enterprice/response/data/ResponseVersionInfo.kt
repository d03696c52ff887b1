package com.gbgroup.idscan.bento.enterprice.response.data

/**
 * The enterprise server's version information.
 */
class ResponseVersionInfo(val version: String?)
