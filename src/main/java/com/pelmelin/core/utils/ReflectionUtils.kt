package com.pelmelin.core.utils

/**
 * Class names of the screens of the optional modules, looked up at run time so that a module
 * that is not included is simply not found.
 */
object ReflectionUtils {
    object NFC {
        const val NFC = "com.pelmelin.nfc.fragments.NfcReadFragment"
    }

    object VIZ {
        const val VIZ = "com.pelmelin.viz.fragments.VIZFragment"
        const val VIZ_ANIMATION = "com.pelmelin.viz.fragments.VIZAnimationFragment"
        const val DOCUMENT_SELECTION = "com.pelmelin.viz.fragments.DocumentSelectionFragment"
        const val VIZ_MANUAL_INPUT = "com.pelmelin.viz.fragments.VIZManualInputFragment"
        const val VIZ_RESULT = "com.pelmelin.viz.fragments.VIZResultFragment"
        const val VIZ_CONFIRMATION = "com.pelmelin.viz.fragments.VIZConfirmationFragment"
    }
}
