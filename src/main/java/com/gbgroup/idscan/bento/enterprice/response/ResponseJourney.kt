package com.gbgroup.idscan.bento.enterprice.response

/**
 * The server's outcome of a finished journey.
 */
class ResponseJourney(val journeyId: String?, val highLevelResult: String?)
