package com.wellenix.mjcs.customerJourney

import com.gbgroup.idscan.bento.enterprice.Credentials
import java.io.Serializable

/**
 * What a customer journey runs with: the enterprise server's base URL, the credentials, the
 * certificates its responses are checked against and, optionally, the journey definition to run.
 */
class CustomerJourneyConfig private constructor(
    val environment: String,
    val credentials: Credentials,
    val certificates: List<String>,
    val journeyDefinitionId: String?
) : Serializable {

    class Builder(private val environment: String, private val credentials: Credentials) {
        private var certificates: List<String> = emptyList()
        private var journeyDefinitionId: String? = null

        fun setCertificates(certificates: List<String>) = apply { this.certificates = certificates }

        fun setJourneyDefinitionId(journeyDefinitionId: String?) = apply { this.journeyDefinitionId = journeyDefinitionId }

        fun build() = CustomerJourneyConfig(environment, credentials, certificates, journeyDefinitionId)
    }
}
