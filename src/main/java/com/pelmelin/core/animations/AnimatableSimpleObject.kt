package com.pelmelin.core.animations

import android.content.Context

/**
 * An object drawn from one image, set up entirely by the animation that shows it.
 */
class AnimatableSimpleObject(context: Context) : AnimatableObject(context)
