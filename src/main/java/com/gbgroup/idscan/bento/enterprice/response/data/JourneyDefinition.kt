package com.gbgroup.idscan.bento.enterprice.response.data

/**
 * A journey definition the server offers: its id and the name shown to the user.
 */
class JourneyDefinition(val id: String, val name: String)
