/*
 * Bundles what one read needs: the session, the access key, access and APDU options, trust stores
 * and the reading configuration. The configuration stays private and is read through accessors
 * that replace unset values with defaults: false for flags and 0 for numbers. allowedFIDs and
 * documentType stay nullable.
 */
package nl.galtatia.nfcjmrtd

import nl.galtatia.cert.TrustedCertStore
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.ReadIDSession

import org.jmrtd.AccessKeySpec

class MRTDReadRequest(
    internal val readIDSession: ReadIDSession,
    internal val accessKeySpec: AccessKeySpec,
    internal val accessControlOption: MRTDReadRequestBuilder.AccessControlOption?,
    internal val extendedLengthAPDUPreference: MRTDReadRequestBuilder.ExtendedLengthAPDUPreference?,
    private val mrtdConfiguration: MRTDConfiguration,
    internal val trustedCertStores: Collection<TrustedCertStore>,
    internal val cscaKeyStoreType: String?,
    internal val allowResumeNFCReading: Boolean
) {
    /**
     * 0 when unset; DocumentReader passes this value as the reader mode presence check delay.
     */
    internal fun getNfcReaderModePresenceCheckDelay(): Int =
        mrtdConfiguration.nfcReaderModePresenceCheckDelay ?: 0

    /**
     * 0 when unset, so startRead keeps the IsoDep timeout, which is raised to at least 2000 ms.
     */
    internal fun getNfcMinimalIsoDepTimeout(): Int =
        mrtdConfiguration.nfcMinimalIsoDepTimeout ?: 0

    internal val isBACByDefaultEnabled: Boolean
        get() = mrtdConfiguration.bacByDefaultEnabled ?: false

    internal val isPACEEnabled: Boolean
        get() = mrtdConfiguration.paceEnabled ?: false

    internal val isDSCSEnabled: Boolean
        get() = mrtdConfiguration.dscsEnabled ?: false

    internal val isAAEnabled: Boolean
        get() = mrtdConfiguration.aaEnabled ?: false

    internal val isEACCAEnabled: Boolean
        get() = mrtdConfiguration.eaccaEnabled ?: false

    internal val isExtendedLengthAPDUEnabled: Boolean
        get() = mrtdConfiguration.extendedLengthAPDUEnabled ?: false

    /**
     * 0 when the configuration leaves the block size unset.
     */
    internal val extendedLengthMaxBufferBlockSize: Int
        get() = mrtdConfiguration.extendedLengthMaxBufferBlockSize ?: 0

    internal val allowedFIDs: List<Short>?
        get() = mrtdConfiguration.allowedFIDs

    internal val documentType: DocumentType?
        get() = mrtdConfiguration.documentType

    internal val isDebugModeEnabled: Boolean
        get() = mrtdConfiguration.debugModeEnabled ?: false
}
