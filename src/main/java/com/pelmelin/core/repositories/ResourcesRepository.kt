package com.pelmelin.core.repositories

import android.content.Context

/**
 * The application's resources for the screens' repositories.
 */
class ResourcesRepository(context: Context) {
    val resources = context.resources
}
