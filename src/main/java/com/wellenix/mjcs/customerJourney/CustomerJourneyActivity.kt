package com.wellenix.mjcs.customerJourney

import androidx.appcompat.app.AppCompatActivity

/**
 * Runs a customer journey with the CustomerJourneyConfig passed under EXTRA_CONFIG.
 */
class CustomerJourneyActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_CONFIG = "com.wellenix.mjcs.customerJourney.EXTRA_CONFIG"
    }
}
