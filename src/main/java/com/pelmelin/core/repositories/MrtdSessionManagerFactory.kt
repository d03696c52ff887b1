/*
 * Supplies, as a function value, a factory that builds an MRTDSessionManager from each connector
 * configuration.
 */
package com.pelmelin.core.repositories

import kotlin.jvm.functions.Function1

import nl.galtatia.iddoc.connector.MRTDConnectorConfiguration
import nl.galtatia.iddoc.connector.model.MRTDSessionManager

internal object MrtdSessionManagerFactory : Function1<MRTDConnectorConfiguration, MRTDSessionManager> {

    override fun invoke(mrtdConfiguration: MRTDConnectorConfiguration): MRTDSessionManager {
        // Every call returns a new instance, and nothing is cached.
        return MRTDSessionManager(mrtdConfiguration)
    }
}
