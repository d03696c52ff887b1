/*
 * Turns the reading options gathered by MRTDReadRequestBuilder into one MRTDConfiguration for a
 * single document read. Callers chain the setters and then call build. build starts from fixed
 * defaults and layers on, in order, the document type and allowed FIDs, the extended-length
 * decision, the BAC/PACE choice, debug mode and finally the internal configuration overrides. The
 * extended-length and access-control decisions combine the caller's preference with the document
 * version in the metadata record and with per-session state read from SessionStateStore. So the
 * same inputs can give a different configuration on a retry within the same session.
 */
package nl.galtatia.nfcjmrtd

import nl.galtatia.docmetadata.AccessControlLimitationType
import nl.galtatia.docmetadata.DocumentVersion
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfclocation.DocumentRecord
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder.AccessControlOption
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder.ExtendedLengthAPDUPreference
import nl.galtatia.nfcjmrtd.utils.SessionStateStore
import org.jmrtd.AccessKeySpec
import org.jmrtd.PACEKeySpec
import org.jmrtd.PassportService

class MRTDConfigurationBuilder {
    private var readIDSession: ReadIDSession? = null
    private var accessKeySpec: AccessKeySpec? = null
    private var accessControlOption: AccessControlOption? = null
    private var extendedLengthAPDUPreference: ExtendedLengthAPDUPreference? = null
    private var documentType: DocumentType? = null
    /**
     * A null value in these flags means the default from createDefaultConfiguration is kept rather
     * than overwritten.
     */
    private var isAAEnabled: Boolean? = null
    private var isEaccaEnabled: Boolean? = null
    private var allowedFIDs: ArrayList<Short>? = null
    private var debugEnabled = false
    /**
     * Applied last in build, so its values win over everything derived earlier.
     */
    private var internalConfiguration: InternalConfiguration? = null
    private var documentMetadataResult: DocumentRecord? = null

    companion object {
        /**
         * These are the defaults before any caller input: BAC by default on, PACE off,
         * extended-length APDUs off with a block size of 2000, and both AA and EAC-CA on. Every
         * later step in build only overwrites individual settings of this object.
         */
        private fun createDefaultConfiguration(): MRTDConfiguration {
            val config = MRTDConfiguration.createMRTDConfiguration()
            config.setBACByDefaultEnabled(true)
            config.setPACEEnabled(false)

            config.setExtendedLengthMaxBufferBlockSize(2000)

            config.setExtendedLengthAPDUEnabled(false)

            config.setAAEnabled(true)
            config.setEACCAEnabled(true)

            return config
        }
    }

    fun setReadIDSession(readIDSession: ReadIDSession): MRTDConfigurationBuilder {
        this.readIDSession = readIDSession
        return this
    }

    fun setIsEaccaEnabled(isEaccaEnabled: Boolean?): MRTDConfigurationBuilder {
        this.isEaccaEnabled = isEaccaEnabled
        return this
    }

    /**
     * Prefers the Android-specific limitation of the document version and falls back to the
     * general one. It is null when there is no metadata record, no version, or neither limitation
     * is set.
     */
    private fun resolveAccessControlLimitation(): AccessControlLimitationType? {
        val version: DocumentVersion? = this.documentMetadataResult?.version

        return version?.accessControlLimitationAndroid ?: version?.accessControlLimitation
    }

    fun setAccessKeySpec(accessKeySpec: AccessKeySpec): MRTDConfigurationBuilder {
        this.accessKeySpec = accessKeySpec
        return this
    }

    fun setAccessControlOption(accessControlOption: AccessControlOption?): MRTDConfigurationBuilder {
        this.accessControlOption = accessControlOption
        return this
    }

    fun setExtendedLengthAPDUPreference(extendedLengthAPDUPreference: ExtendedLengthAPDUPreference?): MRTDConfigurationBuilder {
        this.extendedLengthAPDUPreference = extendedLengthAPDUPreference
        return this
    }

    fun setDocumentType(documentType: DocumentType?): MRTDConfigurationBuilder {
        this.documentType = documentType
        return this
    }

    fun setAAEnabled(enabled: Boolean?): MRTDConfigurationBuilder {
        isAAEnabled = enabled
        return this
    }

    fun setAllowedFIDs(allowedFIDs: ArrayList<Short>?): MRTDConfigurationBuilder {
        this.allowedFIDs = allowedFIDs
        return this
    }

    fun setDebugEnabled(debugEnabled: Boolean): MRTDConfigurationBuilder {
        this.debugEnabled = debugEnabled
        return this
    }

    fun setInternalConfiguration(internalConfiguration: InternalConfiguration?): MRTDConfigurationBuilder {
        this.internalConfiguration = internalConfiguration
        return this
    }

    fun setDocumentMetadataResult(documentMetadataResult: DocumentRecord?): MRTDConfigurationBuilder {
        this.documentMetadataResult = documentMetadataResult
        return this
    }

    fun build(): MRTDConfiguration {
        // This is the precondition for the non-null assertions used further down in build.
        if (readIDSession == null || accessKeySpec == null || documentType == null) {
            throw IllegalArgumentException("ReadIDSession, AccessKey and DocumentType must not be null")
        }

        val config = createDefaultConfiguration()

        config.setDocumentType(documentType)
        // Allowed FIDs are passed on only when given, so a null list leaves the configuration's
        // own default in place.
        if (this.allowedFIDs != null) {
            config.setAllowedFIDs(this.allowedFIDs)
        }
        applyExtendedLengthAPDU(config, readIDSession!!, extendedLengthAPDUPreference)
        applyAccessControl(
            config,
            accessKeySpec!!,
            accessControlOption,
            resolveAccessControlLimitation(),
            readIDSession!!
        )
        config.setDebugModeEnabled(debugEnabled)
        // Running after applyExtendedLengthAPDU lets an explicit internal extended-length flag
        // override the metadata-based decision.
        applyInternalConfiguration(config, internalConfiguration)

        return config
    }

    private fun applyExtendedLengthAPDU(
        config: MRTDConfiguration,
        readIDSession: ReadIDSession,
        extendedLengthAPDUPreference: ExtendedLengthAPDUPreference?,
    ) {
        // Missing metadata counts as no fallback support, which rules out extended length under
        // AUTO.
        val isExtendedLengthAPDUFallbackSupported =
            this.documentMetadataResult?.version?.isExtendedLengthAPDUFallbackSupported ?: false

        val enableExtendedLengthAPDU: Boolean =
            shouldEnableExtendedLengthAPDU(
                SessionStateStore.getState(readIDSession), extendedLengthAPDUPreference, isExtendedLengthAPDUFallbackSupported
            )
        config.setExtendedLengthAPDUEnabled(
            enableExtendedLengthAPDU
        )
    }

    private fun applyAccessControl(
        config: MRTDConfiguration,
        accessKeySpec: AccessKeySpec,
        accessControlOption: AccessControlOption?,
        accessControlLimitationType: AccessControlLimitationType?,
        readIDSession: ReadIDSession,
    ) {
        val accessControlType = resolveAccessControlType(
            accessKeySpec, accessControlOption, accessControlLimitationType
        )

        // UNKNOWN, produced by a null access control option, falls into the else branch and keeps
        // the defaults: BAC by default with PACE off.
        when (accessControlType) {
            AccessControlType.PACE -> {
                config.setBACByDefaultEnabled(true)
                config.setPACEEnabled(true)
            }

            AccessControlType.BAC, AccessControlType.BAP -> {
                config.setBACByDefaultEnabled(true)
                config.setPACEEnabled(false)
            }

            else -> {}
        }

        // After a failed access control attempt, try the other protocol
        if (SessionStateStore.hasFailedAccessControl(readIDSession)) {
            // For example, PACE_PREFERRED resolves to PACE, and after a recorded failure PACE is
            // switched off, so the next attempt uses BAC. When BAC was resolved, the retry turns
            // PACE on instead.
            val wasPACEEnabled: Boolean = config.getPACEEnabled()
            config.setPACEEnabled(!wasPACEEnabled)
        }

        // Null AA and EAC-CA flags leave the defaults, which are both on.
        if (this.isAAEnabled != null) {
            config.setAAEnabled(this.isAAEnabled!!)
        }

        if (this.isEaccaEnabled != null) {
            config.setEACCAEnabled(this.isEaccaEnabled!!)
        }
    }

    private fun applyInternalConfiguration(
        config: MRTDConfiguration,
        internalConfiguration: InternalConfiguration?,
    ) {
        internalConfiguration?.let {
            // The block size is copied only together with an explicit extended-length flag. A
            // timeout of 0 leaves the configuration's own timeout untouched.
            if (it.getExtendedLengthAPDUEnabled() != null) {
                config.setExtendedLengthAPDUEnabled(it.getExtendedLengthAPDUEnabled())
                config.setExtendedLengthMaxBufferBlockSize(it.getExtendedLengthMaxBufferBlockSize())
            }
            if (it.getNfcMinimalIsoDepTimeout() != 0) {
                config.setNFCMinimalIsoDepTimeout(it.getNfcMinimalIsoDepTimeout())
            }
        }
    }

    private fun shouldEnableExtendedLengthAPDU(
        sessionState: Int,
        extendedLengthAPDUPreference: ExtendedLengthAPDUPreference?,
        isExtendedLengthAPDUFallbackSupported: Boolean,
    ): Boolean {
        // Only AUTO can enable extended length, and only when the document version supports the
        // fallback and the session state is 0. For example, AUTO with support but state 1 gives
        // false, as do DISABLED and a null preference.
        return extendedLengthAPDUPreference?.let {
            when (it) {
                ExtendedLengthAPDUPreference.AUTO ->
                    isExtendedLengthAPDUFallbackSupported
                            && ((sessionState == 0))

                ExtendedLengthAPDUPreference.DISABLED -> false
            }
        } ?: run {
            false
        }
    }

    private fun resolveAccessControlType(
        accessKeySpec: AccessKeySpec,
        accessControlOption: AccessControlOption?,
        accessControlLimitationType: AccessControlLimitationType?,
    ): AccessControlType {
        // A PACE key whose reference differs from the MRZ key reference forces PACE, whatever
        // option or limitation is set.
        if (accessKeySpec is PACEKeySpec
            && accessKeySpec.getKeyReference() != PassportService.MRZ_PACE_KEY_REFERENCE
        ) {
            return AccessControlType.PACE
        }
        return accessControlOption?.let {
            when (it) {
                // For example, AUTO with limitation NO_BAC gives PACE, and PACE_PREFERRED with
                // NO_PACE gives BAC. The two ONLY options ignore the limitation, and a null option
                // gives UNKNOWN.
                AccessControlOption.AUTO, AccessControlOption.BAC_PREFERRED -> if (accessControlLimitationType != AccessControlLimitationType.NO_BAC) AccessControlType.BAC else AccessControlType.PACE
                AccessControlOption.PACE_PREFERRED -> if (accessControlLimitationType != AccessControlLimitationType.NO_PACE) AccessControlType.PACE else AccessControlType.BAC
                AccessControlOption.BAC_ONLY -> AccessControlType.BAC
                AccessControlOption.PACE_ONLY -> AccessControlType.PACE
            }
        } ?: AccessControlType.UNKNOWN
    }
}
