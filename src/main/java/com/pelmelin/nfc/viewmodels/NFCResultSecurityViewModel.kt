/*
 * Turns the NFC read session held in ReadIDDataRepository into a flat list of result-page rows,
 * section headers and label/value texts, and publishes it through LiveData once, when the view
 * model is created. The init block calls the section builders in a fixed order: chip information,
 * validity, certificates, data group hashes, then the mapper's placeholder step. Most sections
 * collect their rows in a temporary list first, so a header is added only when it has rows and is
 * tinted with the error color when a row reports a failure. For LIGHT sessions, chip information
 * is the only one of the four sections built.
 */
package com.pelmelin.nfc.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.utils.LogUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import java.util.Date
import net.sf.scuba.util.Hex
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.SessionType
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.mrtd.model.VerificationStatus.ReasonCode
import nl.galtatia.mrtd.model.VerificationStatus.Verdict

internal class NFCResultSecurityViewModel(
    readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository
) : ViewModel() {

    /**
     * Assigned once, in init; the list is never rebuilt, so later changes to the repository's
     * session are not shown.
     */
    private val _results = MutableLiveData<List<Any?>?>()

    init {
        val resultsList: MutableList<Any?> = ArrayList()
        val flow = readIDDataRepository.flow
        val uiResources = flow?.uiResources
        // Without UI resources nothing is added, not even the placeholder, and an empty list is
        // published.
        if (uiResources != null) {
            val readIDSession = readIDDataRepository.readIDSession
            if (readIDSession != null) {
                addChipInformation(resultsList, uiResources, readIDSession)
                addValidityResults(resultsList, uiResources, readIDSession)
                addCertificates(resultsList, uiResources, readIDSession)
                addHashResults(resultsList, uiResources, readIDSession)
            }
            // Runs after all sections, and also when the session is null, so the mapper sees the
            // complete list.
            VerificationResultMapper.addNoDocumentPlaceholder(resultsList, uiResources)
        }
        // LiveData.setValue must run on the main thread, so this constructor has to be called
        // there.
        _results.value = resultsList
    }

    /**
     * The section exists only when document content exists; the LDS version and data group rows do
     * not need an NFC session, while the features row is added only when one exists.
     */
    private fun addChipInformation(list: MutableList<Any?>, uiResources: UIResources, readIDSession: ReadIDSession) {
        val documentContent = readIDSession.documentContent
        if (documentContent != null) {
            list.add(ResultPageSectionHeader(uiResources, R.string.readid_chip_information))
            VerificationResultMapper.addLabelText(list, uiResources, R.string.readid_chip_lds_version, documentContent.ldsVersion)
            val nfcSession = readIDSession.nfcSession
            if (nfcSession != null) {
                VerificationResultMapper.addLabelText(
                    list,
                    uiResources,
                    R.string.readid_chip_features,
                    nfcSession.features.joinToString()
                )
            }
            VerificationResultMapper.addLabelText(
                list,
                uiResources,
                R.string.readid_chip_data_groups,
                documentContent.dataGroupNumbers.joinToString()
            )
            // Called after the rows because the header was added before them without checking
            // whether any row would follow.
            VerificationResultMapper.removeTrailingSectionHeader(list)
        }
    }

    private fun addHashResults(list: MutableList<Any?>, uiResources: UIResources, readIDSession: ReadIDSession) {
        // Light sessions show no hash section at all.
        if (readIDSession.sessionType === SessionType.LIGHT) return

        val nfcSession = readIDSession.nfcSession
        val hashResults = nfcSession?.verificationStatus?.hashResults
        if (hashResults.isNullOrEmpty()) return

        val resultsList: MutableList<Any?> = ArrayList()
        var hasErrors = false
        for ((dataGroupNumber, hashResult) in hashResults) {
            // Entries without a stored hash are skipped entirely, so they produce no rows and no
            // spacing.
            if (hashResult == null || hashResult.storedHash == null) continue
            // A missing computed hash is not an error: isMatch false with computedHash null shows
            // the not-computed text in the default color, while isMatch false with a computed hash
            // shows mismatch in the error color.
            val isError = !hashResult.isMatch && hashResult.computedHash != null
            // Every entry after the first is spaced, because by then resultsList already holds the
            // earlier entry's rows.
            resultsList.add(
                ResultPageLabelText(
                    uiResources,
                    R.string.readid_data_group_hash,
                    valueResId = if (hashResult.isMatch) R.string.readid_hash_match
                    else if (hashResult.computedHash == null) R.string.readid_hash_not_computed
                    else R.string.readid_hash_mismatch,
                    color = if (isError) ReadIDColor.ERROR_COLOR else null,
                    labelFormatArg = dataGroupNumber,
                    isSpaced = resultsList.isNotEmpty()
                )
            )
            addBytesLabel(resultsList, uiResources, R.string.readid_stored_hash, hashResult.storedHash)
            // addBytesLabel still adds a row when the hash is null, so each kept entry always
            // gives exactly three rows.
            addBytesLabel(resultsList, uiResources, R.string.readid_computed_hash, hashResult.computedHash)
            // A single mismatch turns the whole section header red.
            hasErrors = hasErrors or isError
        }
        if (!resultsList.isNullOrEmpty()) {
            list.add(
                ResultPageSectionHeader(
                    uiResources, R.string.readid_data_group_hashes_information,
                    if (hasErrors) ReadIDColor.ERROR_COLOR else null
                )
            )
            list.addAll(resultsList)
        }
    }

    /**
     * Builds the access control and verification verdict rows; only the verdicts can turn the
     * header red, access control never does.
     */
    private fun addValidityResults(list: MutableList<Any?>, uiResources: UIResources, readIDSession: ReadIDSession) {
        val nfcSession = readIDSession.nfcSession
        if (nfcSession == null || readIDSession.sessionType === SessionType.LIGHT) return
        val resultsList: MutableList<Any?> = ArrayList()
        // Access control goes first, so the first verdict label finds a label row before it and is
        // spaced.
        addAccessControlStatus(resultsList, uiResources, nfcSession.accessControlStatus)
        val result = addVerificationStatus(resultsList, uiResources, nfcSession.verificationStatus)
        if (resultsList.isNotEmpty()) {
            list.add(
                ResultPageSectionHeader(
                    uiResources,
                    R.string.readid_validity_information,
                    if (result) ReadIDColor.ERROR_COLOR else null,
                )
            )
            list.addAll(resultsList)
        }
    }

    val results: LiveData<List<Any?>?>?
        get() = _results

    /**
     * Adds at most one row. It adds nothing when there is neither BAC nor PACE data, and the
     * protocol name when one of them succeeded, with BAC taking precedence when both did.
     * Otherwise it adds the unknown-reason text.
     */
    private fun addAccessControlStatus(list: MutableList<Any?>, uiResources: UIResources, accessControlStatus: AccessControlStatus?) {
        if (accessControlStatus == null || accessControlStatus.bac == null && accessControlStatus.pace == null) {
            return
        }
        val type =
            if (accessControlStatus.bac != null && accessControlStatus.isBACSucceeded) "BAC"
            else if (accessControlStatus.pace != null && accessControlStatus.isPACESucceeded) "PACE"
            else null
        if (type == null) {
            list.add(
                ResultPageLabelText(
                    uiResources,
                    R.string.readid_type_access_control,
                    valueResId = R.string.readid_verification_reason_unknown,
                    isSpaced = false
                )
            )
        } else {
            list.add(ResultPageLabelText(uiResources, R.string.readid_type_access_control, type, isSpaced = false))
        }
    }

    /**
     * Returns true only for PRESENT_FAILED; a null verdict adds no row and returns false. The row
     * is spaced only when the previous entry is a label row, so a row that starts an empty list is
     * not.
     */
    private fun addVerdictLabel(
        list: MutableList<Any?>,
        uiResources: UIResources,
        labelResId: Int,
        verdict: Verdict?,
        reasonCode: ReasonCode?,
    ): Boolean {
        if (verdict == null) {
            return false
        }
        val isError = verdict === Verdict.PRESENT_FAILED
        list.add(
            ResultPageLabelText(
                uiResources,
                labelResId,
                valueResId = VerificationResultMapper.getVerdictStringRes(verdict),
                color = if (isError) ReadIDColor.ERROR_COLOR else null,
                reason = VerificationResultMapper.getReasonStringRes(reasonCode),
                isSpaced = list.isNotEmpty() && list[list.size - 1] is ResultPageLabelText
            )
        )
        return isError
    }

    /**
     * Uses the non-short-circuit or, so all five verdict rows are added even after one has failed;
     * with || the later rows would be skipped. The result is true when any verdict is
     * PRESENT_FAILED.
     */
    private fun addVerificationStatus(list: MutableList<Any?>, uiResources: UIResources, verificationStatus: VerificationStatus?): Boolean {
        if (verificationStatus == null) return false

        var result = addVerdictLabel(list, uiResources, R.string.readid_active_authentication, verificationStatus.aa, verificationStatus.aaReason)
        result = result or addVerdictLabel(
            list, uiResources, R.string.readid_chip_authentication, verificationStatus.eacca, verificationStatus.eaccaReason
        )
        result = result or addVerdictLabel(
            list, uiResources, R.string.readid_data_group_hashes, verificationStatus.ht, verificationStatus.htReason
        )
        result = result or addVerdictLabel(
            list, uiResources, R.string.readid_document_signer, verificationStatus.ds, verificationStatus.dsReason
        )
        result = result or addVerdictLabel(
            list, uiResources, R.string.readid_country_signer, verificationStatus.cs, verificationStatus.csReason
        )
        return result
    }

    /**
     * Requires a country signer verdict and a certificate chain; each X.509 entry gets its own
     * section, titled by its position in the chain.
     */
    private fun addCertificates(list: MutableList<Any?>, uiResources: UIResources, readIDSession: ReadIDSession) {
        if (readIDSession.sessionType === SessionType.LIGHT) return
        val nfcSession = readIDSession.nfcSession
        val verificationStatus = nfcSession?.verificationStatus
        val certificateChain = verificationStatus?.certificateChain
        if (verificationStatus == null || verificationStatus.cs == null || certificateChain == null) {
            return
        }
        for (i in certificateChain.indices) {
            val certificate = certificateChain[i]
            // Entries that are not X509Certificate are skipped, but they still take an index, so
            // they can change which certificate counts as first or last.
            if (certificate is X509Certificate) {
                // Index 0 is always the document signing certificate, even in a one-entry chain.
                // The last entry is the country signing certificate only when isCSPresent is true
                // and the certificate is self-signed; any other entry is a link certificate. With
                // three certificates and a self-signed last one, the titles are document signer,
                // link, country signer.
                val titleResId: Int = when {
                    i == 0               -> R.string.readid_document_signing_certificate
                    i == certificateChain.size - 1
                            && verificationStatus.isCSPresent -> {
                        // Note that we check that the certificate is really self-signed.
                        if (certificate.issuerX500Principal == certificate.subjectX500Principal) {
                            R.string.readid_country_signing_certificate
                        } else {
                            R.string.readid_link_certificate
                        }
                    }

                    else                 -> R.string.readid_link_certificate
                }
                val sublist: MutableList<Any?> = ArrayList()
                val result = addCertificateDetails(sublist, uiResources, certificate)
                if (!sublist.isNullOrEmpty()) {
                    // The header is red when addCertificateDetails found the certificate outside
                    // its validity period.
                    list.add(ResultPageSectionHeader(uiResources, titleResId, if (result) ReadIDColor.ERROR_COLOR else null))
                    list.addAll(sublist)
                }
            }
        }
    }

    /**
     * Adds the descriptive rows, then the validity dates, compared with the device clock at the
     * moment this runs. Returns true when notBefore is in the future or notAfter is in the past.
     */
    private fun addCertificateDetails(list: MutableList<Any?>, uiResources: UIResources, certificate: X509Certificate): Boolean {
        VerificationResultMapper.addLabelText(
            list, uiResources, R.string.readid_cert_serial_number, certificate.serialNumber?.toString()
        )
        VerificationResultMapper.addLabelText(list, uiResources, R.string.readid_cert_signature_alg, certificate.sigAlgName)
        VerificationResultMapper.addLabelText(list, uiResources, R.string.readid_cert_pubkey_alg, certificate.publicKey.algorithm)
        VerificationResultMapper.addLabelText(list, uiResources, R.string.readid_cert_thumbprint, computeThumbprint(certificate))
        VerificationResultMapper.addLabelText(list, uiResources, R.string.readid_cert_issuer, certificate.issuerX500Principal?.toString())
        VerificationResultMapper.addLabelText(list, uiResources, R.string.readid_cert_subject, certificate.subjectX500Principal?.toString())
        var hasError = false
        val now = Date()
        val validFrom = certificate.notBefore
        val isNotYetValid = validFrom != null && validFrom.after(now)
        if (validFrom != null) {
            list.add(
                ResultPageLabelText(
                    uiResources, R.string.readid_cert_valid_from, validFrom.toString(),
                    color = if (isNotYetValid) ReadIDColor.ERROR_COLOR else null
                )
            )
        }
        val validTo = certificate.notAfter
        val expired = validTo != null && validTo.before(now)
        if (validTo != null) {
            list.add(
                ResultPageLabelText(
                    uiResources, R.string.readid_cert_valid_to, validTo.toString(),
                    color = if (expired) ReadIDColor.ERROR_COLOR else null
                )
            )
        }
        hasError = hasError or (isNotYetValid || expired)
        return hasError
    }

    /**
     * Computes SHA-1 over the certificate's encoded bytes and renders it as hex. Either caught
     * exception is logged and null is returned, which the mapper receives as the thumbprint value.
     */
    private fun computeThumbprint(certificate: X509Certificate): String? {
        var hash: String? = null
        try {
            val digest = MessageDigest.getInstance("SHA-1")
            digest.update(certificate.encoded)
            hash = Hex.bytesToHexString(digest.digest())
        } catch (e: CertificateEncodingException) {
            LogUtils.e(
                "NFCResultSecurityPageViewModel",
                "Certificate encoding not supported",
                e
            )
        } catch (e: NoSuchAlgorithmException) {
            LogUtils.e("NFCResultSecurityPageViewModel", "Digest algorithm not supported", e)
        }
        return hash
    }

    private fun addBytesLabel(list: MutableList<Any?>, uiResources: UIResources, labelResId: Int, bytes: ByteArray?) {
        // A null array still yields a row, showing the not-available text instead of being left
        // out.
        if (bytes != null) {
            list.add(ResultPageLabelText(uiResources, labelResId, Hex.bytesToSpacedHexString(bytes)))
        } else {
            list.add(ResultPageLabelText(uiResources, labelResId, valueResId = R.string.readid_not_available))
        }
    }
}
