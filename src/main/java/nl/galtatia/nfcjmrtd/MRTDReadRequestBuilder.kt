/*
 * Collects a caller's settings for reading an ICAO MRTD or EU eDL over NFC and turns them,
 * together with a document metadata record, into an MRTDReadRequest. The with methods only store
 * values on this builder. build resolves the access key through SessionStateStore, looks up the
 * matching metadata record in a DocumentDatabase, and hands the finished request to a
 * ResultCallback instead of returning it. The stored options and the metadata record are passed to
 * MRTDConfigurationBuilder, which derives the protocol and APDU settings. For that reason every
 * setter has to be called before build.
 */
package nl.galtatia.nfcjmrtd

import android.content.Context
import android.util.Log
import nl.galtatia.cert.CertUtil
import nl.galtatia.cert.TrustedCertStore
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.SuccessHandler
import nl.galtatia.nfclocation.ClientDocumentMetadata
import nl.galtatia.nfclocation.DocumentDatabase
import nl.galtatia.nfclocation.DocumentRecord
import nl.galtatia.nfcjmrtd.utils.SessionStateStore
import org.jmrtd.AccessKeySpec
import org.jmrtd.Util
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyStore

class MRTDReadRequestBuilder(private val context: Context) {
    /**
     * Null means no allowed-FID list is passed to the configuration.
     */
    private var allowedFIDs: ArrayList<Short>? = null
    private var debugEnabled = false
    private var isAAEnabled: Boolean? = null
    private var isEaccaEnabled: Boolean? = null
    /**
     * The defaults keep extended-length APDUs off and let AUTO access control pick BAC, unless the
     * document metadata carries the NO_BAC limitation.
     */
    private var extendedLengthAPDUPreference: ExtendedLengthAPDUPreference =
        ExtendedLengthAPDUPreference.DISABLED
    private var accessControlOption: AccessControlOption =
        AccessControlOption.AUTO
    private var cscaKeyStoreType: String? = null
    private var trustedCertStores: Collection<TrustedCertStore> = emptyList()
    /**
     * This is set only by withICAOMRZData or withEDLMRZData, and build fails while it is null.
     */
    private var documentType: DocumentType? = null
    /**
     * These MRZ fields are the lookup keys for the metadata record. Which of them are filled
     * depends on the last MRZ setter called.
     */
    private var documentCode: String? = null
    private var issuingCountryCode: String? = null
    private var dateOfBirth: String? = null
    private var dateOfExpiry: String? = null
    private var eDLVersion: String? = null
    private var internalConfiguration: InternalConfiguration? = null
    /**
     * This flag is passed unchanged into the request and defaults to true.
     */
    private var allowResumeNFCReading: Boolean = true
    /**
     * When set, it replaces the default metadata source used by build.
     */
    private var localDocumentDB: ClientDocumentMetadata? = null

    enum class AccessControlOption {
        AUTO,
        BAC_PREFERRED,
        PACE_PREFERRED,
        BAC_ONLY,
        PACE_ONLY
    }

    enum class ExtendedLengthAPDUPreference {
        AUTO,
        DISABLED
    }

    interface ResultCallback {
        fun onResult(request: MRTDReadRequest)
    }

    /**
     * Creates the list on first use and appends to it. Duplicates are kept, and a later
     * withAllowedFIDs call replaces everything added here.
     */
    fun withAllowedFID(fid: Short): MRTDReadRequestBuilder {
        if (allowedFIDs == null) {
            allowedFIDs = ArrayList()
        }
        allowedFIDs?.add(fid)
        return this
    }

    /**
     * Copies the given list, so later changes by the caller do not reach the builder. Passing null
     * clears the list.
     */
    fun withAllowedFIDs(fids: List<Short>?): MRTDReadRequestBuilder {
        allowedFIDs = if (fids == null) {
            null
        } else {
            ArrayList(fids)
        }
        return this
    }

    fun withEDLMRZData(
        documentCode: String?,
        issuingCountry: String?,
        eDLVersion: String?,
    ): MRTDReadRequestBuilder {
        // Switches the lookup to EU_EDL and clears the ICAO-only dates, so whichever MRZ setter is
        // called last decides the lookup.
        documentType = DocumentType.EU_EDL
        this.documentCode = documentCode
        issuingCountryCode = issuingCountry
        dateOfBirth = null
        dateOfExpiry = null
        this.eDLVersion = eDLVersion
        return this
    }

    fun withDebugEnabled(enabled: Boolean): MRTDReadRequestBuilder {
        debugEnabled = enabled
        return this
    }

    fun withICAOMRZData(
        documentCode: String?,
        issuingCountry: String?,
        dateOfBirth: String?,
        dateOfExpiry: String?,
    ): MRTDReadRequestBuilder {
        // Switches the lookup to ICAO_MRTD and clears the eDL version left by an earlier
        // withEDLMRZData call.
        documentType = DocumentType.ICAO_MRTD
        this.documentCode = documentCode
        issuingCountryCode = issuingCountry
        this.dateOfBirth = dateOfBirth
        this.dateOfExpiry = dateOfExpiry
        eDLVersion = null
        return this
    }

    fun withAAEnabled(enabled: Boolean): MRTDReadRequestBuilder {
        isAAEnabled = enabled
        return this
    }

    fun withEACCAEnabled(enabled: Boolean): MRTDReadRequestBuilder {
        isEaccaEnabled = enabled
        return this
    }

    fun withExtendedLengthAPDUPreference(extendedLengthAPDUPreference: ExtendedLengthAPDUPreference): MRTDReadRequestBuilder {
        this.extendedLengthAPDUPreference = extendedLengthAPDUPreference
        return this
    }

    fun withInternalConfiguration(internalConfiguration: InternalConfiguration): MRTDReadRequestBuilder {
        this.internalConfiguration = internalConfiguration
        return this
    }

    /**
     * @param accessControlOption determines whether BAC or PACE is preferred
     */
    fun withAccessControlOption(accessControlOption: AccessControlOption): MRTDReadRequestBuilder {
        this.accessControlOption = accessControlOption
        return this
    }

    fun withAllowResumeNFCReading(allowResumeNFCReading: Boolean): MRTDReadRequestBuilder {
        this.allowResumeNFCReading = allowResumeNFCReading
        return this
    }

    /**
     * The last call between this and withCSCAKeyStoreFromRawResource decides the trust stores.
     */
    fun withCSCAFromTrustedCertStores(trustedCertStores: Collection<TrustedCertStore>): MRTDReadRequestBuilder {
        this.trustedCertStores = trustedCertStores
        return this
    }

    /**
     * Loads a BKS keystore through the BouncyCastle provider and replaces any earlier trust stores
     * with a single store named csca. Any exception while opening or loading is logged, and the
     * builder keeps its previous trust stores.
     */
    fun withCSCAKeyStoreFromRawResource(keyStoreResourceId: Int): MRTDReadRequestBuilder {
        try {
            context.resources.openRawResource(keyStoreResourceId).use { inputStream ->
                val keyStore = KeyStore.getInstance(
                    "BKS", Util.getBouncyCastleProvider()
                )
                val password = "".toCharArray()
                keyStore.load(inputStream, password)
                try {
                    trustedCertStores =
                        setOf(CertUtil.getAsTrustedCertStore("csca", keyStore))
                } catch (gse: GeneralSecurityException) {
                    Log.w(
                        "MRTDReadRequestBuilder",
                        "Could not set keystore as trusted certificate store",
                        gse
                    )
                }
                cscaKeyStoreType = keyStore.type
            }
        } catch (e: Exception) {
            Log.w(
                "MRTDReadRequestBuilder",
                "Exception during CSCA keystore loading, continuing with null keystore.",
                e
            )
        }
        return this
    }

    /**
     * @param inputStream to the (serialized) document metadata database
     * @return the builder
     */
    @Throws(IOException::class)
    internal fun withMetadataDBFromRawResource(inputStream: InputStream): MRTDReadRequestBuilder {
        // The parsed metadata is used by build in place of the default database.
        localDocumentDB = ClientDocumentMetadata(inputStream, "", null)
        return this
    }

    /**
     * Calls [MRTDReadRequestBuilder.build] without an explicit access key.
     * @param readIDSession
     */
    fun build(
        readIDSession: ReadIDSession,
        resultCallback: ResultCallback
    ) {
        // Passing null makes build use the key stored for this session by an earlier build.
        build(readIDSession, null, resultCallback)
    }

    fun build(
        readIDSession: ReadIDSession,
        accessKeySpec: AccessKeySpec?,
        resultCallback: ResultCallback
    ) {
        // Throws IllegalStateException when neither MRZ setter was called.
        check(documentType != null) { "Document type has not been configured" }

        // An explicit key is stored in SessionStateStore for later builds of the same session.
        // Without one, the stored key is used, and IllegalArgumentException is thrown if none was
        // ever stored.
        val finalAccessKeySpec: AccessKeySpec =
            if (accessKeySpec != null) {
                SessionStateStore
                    .setAccessKey(accessKeySpec, readIDSession)
                accessKeySpec
            } else {
                SessionStateStore
                    .getAccessKey(readIDSession)
                    ?: throw IllegalArgumentException(
                        "No access-key was set"
                    )
            }

        // Uses the metadata loaded by withMetadataDBFromRawResource when present, otherwise the
        // default database for this context.
        val documentDatabase =
            this.localDocumentDB?.let { DocumentDatabase(context, it, readIDSession) }
                ?: DocumentDatabase(context, readIDSession)

        // The request is created inside the success handler. A null record gives a configuration
        // built only from the defaults and the caller's options.
        getDocumentMetadata(documentDatabase, object : SuccessHandler<DocumentRecord?> {
            override fun onSuccess(metadataResult: DocumentRecord?) {
                resultCallback.onResult(
                    createReadRequest(
                        readIDSession, finalAccessKeySpec, metadataResult
                    )
                )
            }
        })
    }

    private fun createReadRequest(
        readIDSession: ReadIDSession,
        accessKeySpec: AccessKeySpec,
        documentMetadataResult: DocumentRecord?,
    ): MRTDReadRequest {
        // Fields are read when the handler runs, so changing the builder before the lookup reports
        // back changes the request.
        return MRTDReadRequest(
            readIDSession,
            accessKeySpec,
            accessControlOption,
            extendedLengthAPDUPreference,
            buildMRTDConfiguration(readIDSession, accessKeySpec, documentMetadataResult),
            trustedCertStores,
            cscaKeyStoreType,
            allowResumeNFCReading
        )
    }

    private fun buildMRTDConfiguration(
        readIDSession: ReadIDSession,
        accessKeySpec: AccessKeySpec,
        documentMetadataResult: DocumentRecord?,
    ): MRTDConfiguration {
        return MRTDConfigurationBuilder()
            .setDocumentType(documentType)
            .setReadIDSession(readIDSession)
            .setAccessKeySpec(accessKeySpec)
            .setAllowedFIDs(allowedFIDs)
            .setExtendedLengthAPDUPreference(extendedLengthAPDUPreference)
            .setAccessControlOption(accessControlOption)
            .setDocumentMetadataResult(documentMetadataResult)
            .setAAEnabled(isAAEnabled)
            .setIsEaccaEnabled(isEaccaEnabled)
            .setDebugEnabled(debugEnabled)
            .setInternalConfiguration(internalConfiguration)
            .build()
    }

    private fun getDocumentMetadata(
        documentDatabase: DocumentDatabase,
        handler: SuccessHandler<DocumentRecord?>,
    ) {
        // A null or other document type skips the lookup and reports a null record.
        when (documentType) {
            DocumentType.ICAO_MRTD -> {
                documentDatabase
                    .fetchIcaoRecord(
                        documentCode, issuingCountryCode, dateOfBirth, dateOfExpiry, handler
                    )
            }

            DocumentType.EU_EDL -> {
                // A null eDL version is looked up as 0. A non-numeric version such as "v1" throws
                // NumberFormatException, and a request is still produced with a null record.
                try {
                    documentDatabase
                        .fetchEdlRecord(
                            documentCode, issuingCountryCode, eDLVersion?.toInt() ?: 0, handler
                        )
                } catch (e: NumberFormatException) {
                    handler.onSuccess(null)
                }
            }

            else -> {
                handler.onSuccess(null)
            }
        }
    }
}
