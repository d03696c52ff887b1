package com.wellenix.mjcs

import com.gbgroup.idscan.bento.enterprice.response.data.JourneyDefinition

/**
 * Picks the journey definition to run from the server's list; returns its id.
 */
interface MultiJourneyDefinitionListener {
    fun onList(journeyDefinitionList: List<JourneyDefinition>): String
}
