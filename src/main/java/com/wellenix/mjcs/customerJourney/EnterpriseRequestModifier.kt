package com.wellenix.mjcs.customerJourney

import com.gbgroup.idscan.bento.enterprice.AdditionalDataEntry

/**
 * An enterprise request as the host may change it before it is sent.
 */
class EnterpriseRequestModifier(val additionalData: MutableList<AdditionalDataEntry> = mutableListOf())
