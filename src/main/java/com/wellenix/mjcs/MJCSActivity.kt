package com.wellenix.mjcs

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the SDK's screens.
 */
open class MJCSActivity : AppCompatActivity()
