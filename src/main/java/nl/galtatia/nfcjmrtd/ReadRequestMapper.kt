/*
 * Translates a public read request and its builder enums into the mrtd model types. One method
 * copies the settings, one at a time, onto a configuration the caller supplies. The other two
 * convert enum values by their constant names.
 */
package nl.galtatia.nfcjmrtd

import nl.galtatia.mrtd.model.AccessControlPreference
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference as ModelExtendedLengthAPDUPreference

/**
 * Maps a read request and its options to the session model, for the read's log.
 */
class ReadRequestMapper {

    /** Copies the request's settings into the given configuration and returns it. */
    fun toMrtdConfiguration(request: MRTDReadRequest, configuration: MRTDConfiguration): MRTDConfiguration {
        // The configuration passed in is changed in place, and the same instance is returned, so a
        // caller holding either reference sees the copied settings.
        configuration.setAllowedFIDs(request.allowedFIDs)
        configuration.setAAEnabled(request.isAAEnabled)
        configuration.setBACByDefaultEnabled(request.isBACByDefaultEnabled)
        configuration.setDebugModeEnabled(request.isDebugModeEnabled)
        configuration.setExtendedLengthAPDUEnabled(request.isExtendedLengthAPDUEnabled)
        configuration.setExtendedLengthMaxBufferBlockSize(request.extendedLengthMaxBufferBlockSize)
        configuration.setDSCSEnabled(request.isDSCSEnabled)
        configuration.setEACCAEnabled(request.isEACCAEnabled)
        configuration.setPACEEnabled(request.isPACEEnabled)
        configuration.setCSCAKeyStoreTypeName(request.cscaKeyStoreType)
        configuration.setDocumentType(request.documentType)
        configuration.setNFCReaderModePresenceCheckDelay(request.getNfcReaderModePresenceCheckDelay())
        configuration.setNFCMinimalIsoDepTimeout(request.getNfcMinimalIsoDepTimeout())
        return configuration
    }

    /**
     * The mapping goes by constant name, so each builder constant needs a namesake in
     * AccessControlPreference, or valueOf throws IllegalArgumentException. A null option gives
     * null.
     */
    fun toAccessControlOption(option: MRTDReadRequestBuilder.AccessControlOption?): AccessControlPreference? =
        option?.let { AccessControlPreference.valueOf(it.name) }

    /**
     * This is the same mapping by name, into the model's enum. That enum is imported under an
     * alias because both enums share the simple name ExtendedLengthAPDUPreference.
     */
    fun toExtendedLengthAPDUPreference(preference: MRTDReadRequestBuilder.ExtendedLengthAPDUPreference?): ModelExtendedLengthAPDUPreference? =
        preference?.let { ModelExtendedLengthAPDUPreference.valueOf(it.name) }
}
