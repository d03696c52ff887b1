package com.pelmelin.core.viewmodels

import com.pelmelin.core.configuration.UIResources

/**
 * What an instruction animation is drawn from.
 */
open class AnimationViewData(val uiResources: UIResources)
