package com.wellenix.mjcs.customerJourney

/**
 * Why a journey failed or was cancelled.
 */
class CustomerJourneyError(val journeyId: String?, val code: Int, val message: String)
