package com.gbgroup.idscan.bento.enterprice.metadata

import android.content.Context

/**
 * The capture settings sent along with a capture: SDK version, which quality checks ran ("1" or
 * "0") and the kind of screen that captured.
 */
class GeneralMetadata(context: Context) {
    var mjcsVersion: String = ""
    var blurEnabled: String = "0"
    var glareEnabled: String = "0"
    var lowResEnabled: String = "0"
    var boundaryEnabled: String = "0"
    var implementationType: String = ""
}
