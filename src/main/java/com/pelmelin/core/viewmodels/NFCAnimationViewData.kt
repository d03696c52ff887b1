package com.pelmelin.core.viewmodels

import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DocumentNFCLocation

/**
 * The NFC instructions: the document, where its chip is and where the device's antenna is.
 */
class NFCAnimationViewData(
    uiResources: UIResources,
    val internalDocumentType: InternalDocumentType,
    val deviceNFCLocation: DeviceNFCLocation,
    val docNFCLocation: DocumentNFCLocation
) : AnimationViewData(uiResources)
