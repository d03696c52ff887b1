package com.wellenix.mjcs

import com.gbgroup.idscan.bento.enterprice.journey.Action
import com.gbgroup.idscan.bento.enterprice.response.ResponseJourney
import com.gbgroup.idscan.bento.enterprice.response.data.ResponseVersionInfo
import com.wellenix.mjcs.customerJourney.CustomerJourneyError
import com.wellenix.mjcs.customerJourney.EnterpriseRequestModifier

/**
 * Receives a customer journey's events: the server's version, each request before it is sent,
 * and the journey's end.
 */
interface CustomerJourneyEventListener {
    fun onServerInfo(serverVersionInfo: ResponseVersionInfo)
    fun onEnterpriseRequest(enterpriseRequest: EnterpriseRequestModifier, requiredAction: Action): EnterpriseRequestModifier
    fun onJourneyCompleted(response: ResponseJourney)
    fun onJourneyFailed(error: CustomerJourneyError)
    fun onJourneyCanceled(error: CustomerJourneyError)
}
