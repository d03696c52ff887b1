/*
 * Turns a document read session's results into rows for a result page and into resource IDs. The
 * list extensions append header, label and text rows to a shared mutable list, and the caller's
 * order of calls matters: each label's spacing depends on the row added just before it, and the
 * placeholder and trailing-header clean-up both inspect the list as it stands when called. The
 * lookup functions map gender, verdict, reason and driving-category values to string or drawable
 * resources, returning 0 when nothing is to be shown. getVerificationResult folds a
 * VerificationStatus into a success flag and a message, and it checks the document's expiry last.
 * VerificationResultMapper forwards each of these to the view models.
 */
package com.pelmelin.nfc.viewmodels

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.ResultPageText
import com.pelmelin.core.utils.FormatUtils
import java.util.Date
import nl.galtatia.mrtd.model.CategoryInfo
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus

/**
 * Rows are added only to an empty list. Calling it after every section has been added makes the
 * placeholder appear only when no section added anything, while on a fresh list it always adds
 * both rows.
 */
internal fun MutableList<in Any>.addNoDocumentPlaceholder(uiResources: UIResources) {
    if (isEmpty()) {
        add(ResultPageSectionHeader(uiResources = uiResources, headerIdRes = R.string.readid_no_document_information))
        add(ResultPageText(uiResources = uiResources, textId = R.string.readid_no_document_information_message))
    }
}

private fun VerificationStatus.hasProblemIntegrityChecks(): Boolean {
    // A verdict of PRESENT_FAILED, PRESENT_NOT_CHECKED or NOT_PRESENT on any of cs, ds or ht
    // counts here, but null and UNKNOWN do not, so those fall through to
    // hasUnknownIntegrityChecks.
    return cs.isProblemVerdict() || ds.isProblemVerdict() || ht.isProblemVerdict()
}

private fun VerificationStatus.hasUnknownIntegrityChecks(): Boolean {
    // Null is treated the same as UNKNOWN.
    return cs.isUnknownVerdict() || ds.isUnknownVerdict() || ht.isUnknownVerdict()
}

private fun VerificationStatus.allChecksSucceeded(): Boolean {
    return cs.isSucceeded && ds.isSucceeded && ht.isSucceeded
}

private fun VerificationStatus.hasPresentSucceededAuth(): Boolean {
    // One succeeded verdict among aa and eacca is enough, whatever the other one is.
    return aa == VerificationStatus.Verdict.PRESENT_SUCCEEDED || eacca == VerificationStatus.Verdict.PRESENT_SUCCEEDED
}

private fun VerificationStatus.bothAuthNotPresent(): Boolean {
    // Both verdicts must be NOT_PRESENT. A single one is handled by isPassedWithAbsentAuth.
    return aa == VerificationStatus.Verdict.NOT_PRESENT && eacca == VerificationStatus.Verdict.NOT_PRESENT
}

private fun VerificationStatus.hasUnknownAuthVerdict(): Boolean {
    return aa.isUnknownVerdict() || eacca.isUnknownVerdict()
}

private fun VerificationStatus.isPassedWithAbsentAuth(): Boolean {
    // This is true when one verdict is NOT_PRESENT and the other is NOT_PRESENT or
    // PRESENT_NOT_CHECKED. For example, aa NOT_PRESENT with eacca PRESENT_NOT_CHECKED gives true,
    // but both PRESENT_NOT_CHECKED gives false.
    val aaAbsent = aa.isAbsentOrNotChecked()
    val eaccaAbsent = eacca.isAbsentOrNotChecked()
    return (aa == VerificationStatus.Verdict.NOT_PRESENT && eaccaAbsent) ||
        (aaAbsent && eacca == VerificationStatus.Verdict.NOT_PRESENT)
}

private fun VerificationStatus.Verdict?.isUnknownVerdict(): Boolean {
    return this == null || this == VerificationStatus.Verdict.UNKNOWN
}

private fun VerificationStatus.Verdict?.isProblemVerdict(): Boolean {
    // A null verdict is no problem here.
    return this == VerificationStatus.Verdict.PRESENT_FAILED ||
        this == VerificationStatus.Verdict.PRESENT_NOT_CHECKED ||
        this == VerificationStatus.Verdict.NOT_PRESENT
}

private fun VerificationStatus.Verdict?.isAbsentOrNotChecked(): Boolean {
    return this == VerificationStatus.Verdict.NOT_PRESENT || this == VerificationStatus.Verdict.PRESENT_NOT_CHECKED
}

internal fun MutableList<in Any>.removeTrailingSectionHeader() {
    // Only the last row is checked, so a header with no rows after it is dropped only when it ends
    // the list. An empty section in the middle keeps its header.
    if (lastOrNull() is ResultPageSectionHeader) {
        removeLast()
    }
}

/**
 * Null or empty values add nothing. The first label in a run sits close under its header; each
 * following one gets space above it.
 */
internal fun MutableList<in Any>.addLabelText(uiResources: UIResources, labelId: Int, text: String?) {
    if (!text.isNullOrEmpty()) {
        add(ResultPageLabelText(uiResources = uiResources, labelId = labelId, value = text, isSpaced = lastOrNull() is ResultPageLabelText))
    }
}

internal fun MutableList<in Any>.addLabelResource(uiResources: UIResources, labelId: Int, @StringRes textId: Int) {
    // A 0 ID adds no row, so the 0 that getGenderStringRes returns for a null gender drops the row
    // instead of showing an empty value. Spacing follows the same rule as addLabelText.
    if (textId == 0) return
    add(ResultPageLabelText(uiResources = uiResources, labelId = labelId, valueResId = textId, isSpaced = lastOrNull() is ResultPageLabelText))
}

@StringRes
internal fun getGenderStringRes(gender: ICAODocumentContent.Gender?): Int {
    // Null gives 0 so that addLabelResource skips the row, and any value not listed shows the
    // unknown text.
    return when (gender) {
        ICAODocumentContent.Gender.MALE -> R.string.readid_value_gender_male
        ICAODocumentContent.Gender.FEMALE -> R.string.readid_value_gender_female
        ICAODocumentContent.Gender.UNSPECIFIED -> R.string.readid_value_unspecified
        null -> 0
        else -> R.string.readid_value_unknown
    }
}

@StringRes
internal fun getVerdictStringRes(verdict: VerificationStatus.Verdict?): Int {
    // Null, UNKNOWN and any value not listed all share the unknown text.
    return when (verdict) {
        VerificationStatus.Verdict.PRESENT_SUCCEEDED -> R.string.readid_verification_verdict_success
        VerificationStatus.Verdict.PRESENT_FAILED -> R.string.readid_verification_verdict_failed
        VerificationStatus.Verdict.PRESENT_NOT_CHECKED -> R.string.readid_verification_verdict_not_checked
        VerificationStatus.Verdict.NOT_PRESENT -> R.string.readid_verification_verdict_not_present
        else -> R.string.readid_verification_verdict_unknown
    }
}

@DrawableRes
internal fun CategoryInfo.getDrivingCategoryIcon(): Int {
    // The value is uppercased first, so "b1" matches "B1". Null or an unlisted category gives 0.
    return when (drivingCategory?.uppercase()) {
        "A" -> com.pelmelin.nfc.R.drawable.readid_a
        "B" -> com.pelmelin.nfc.R.drawable.readid_b
        "C" -> com.pelmelin.nfc.R.drawable.readid_c
        "D" -> com.pelmelin.nfc.R.drawable.readid_d
        "T" -> com.pelmelin.nfc.R.drawable.readid_t
        "A1" -> com.pelmelin.nfc.R.drawable.readid_a1
        "A2" -> com.pelmelin.nfc.R.drawable.readid_a2
        "B+" -> com.pelmelin.nfc.R.drawable.readid_bplus
        "AM" -> com.pelmelin.nfc.R.drawable.readid_am
        "B1" -> com.pelmelin.nfc.R.drawable.readid_b1
        "BE" -> com.pelmelin.nfc.R.drawable.readid_be
        "C1" -> com.pelmelin.nfc.R.drawable.readid_c1
        "CE" -> com.pelmelin.nfc.R.drawable.readid_ce
        "D1" -> com.pelmelin.nfc.R.drawable.readid_d1
        "DE" -> com.pelmelin.nfc.R.drawable.readid_de
        "C1E" -> com.pelmelin.nfc.R.drawable.readid_c1e
        "D1E" -> com.pelmelin.nfc.R.drawable.readid_d1e
        else -> 0
    }
}

@StringRes
internal fun getReasonStringRes(reasonCode: VerificationStatus.ReasonCode?): Int {
    // With no else branch this when must cover every ReasonCode, so a new constant in the model
    // fails to compile until it is mapped here. Null gives 0.
    return when (reasonCode) {
        VerificationStatus.ReasonCode.SUCCEEDED -> R.string.readid_verification_reason_succeeded
        VerificationStatus.ReasonCode.NOT_SUPPORTED -> R.string.readid_verification_reason_not_supported
        VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE -> R.string.readid_verification_reason_unexpected_exception_failure
        VerificationStatus.ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE -> R.string.readid_verification_reason_unsupported_key_type_failure
        VerificationStatus.ReasonCode.UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE -> R.string.readid_verification_reason_unsupported_signature_algorithm_failure
        VerificationStatus.ReasonCode.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE -> R.string.readid_verification_reason_unsupported_digest_algorithm_failure
        VerificationStatus.ReasonCode.SIGNATURE_CHECKED -> R.string.readid_verification_reason_signature_checked
        VerificationStatus.ReasonCode.SIGNATURE_FAILURE -> R.string.readid_verification_reason_signature_failure
        VerificationStatus.ReasonCode.READ_ERROR_SOD_FAILURE -> R.string.readid_verification_reason_read_error_sod_failure
        VerificationStatus.ReasonCode.FOUND_A_CHAIN_SUCCEEDED -> R.string.readid_verification_reason_found_a_chain_succeeded
        VerificationStatus.ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE -> R.string.readid_verification_reason_could_not_build_chain_failure
        VerificationStatus.ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE -> R.string.readid_verification_reason_no_trust_anchors_found_failure
        VerificationStatus.ReasonCode.ALL_HASHES_MATCH -> R.string.readid_verification_reason_all_hashes_match
        VerificationStatus.ReasonCode.STORED_HASH_NOT_FOUND_FAILURE -> R.string.readid_verification_reason_stored_hash_not_found_failure
        VerificationStatus.ReasonCode.HASH_MISMATCH_FAILURE -> R.string.readid_verification_reason_hash_mismatch_failure
        VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE -> R.string.readid_verification_reason_read_error_configuration
        VerificationStatus.ReasonCode.CERTIFICATE_EXPIRED -> R.string.readid_verification_reason_certificate_expired
        VerificationStatus.ReasonCode.PRESENCE_DETECTED -> R.string.readid_verification_reason_presence_detected
        VerificationStatus.ReasonCode.NON_MATCH_ALERT -> R.string.readid_verification_reason_non_match_alert
        VerificationStatus.ReasonCode.NO_VERIFIER -> R.string.readid_verification_reason_no_verifier
        VerificationStatus.ReasonCode.UNKNOWN -> R.string.readid_verification_reason_unknown
        null -> 0
    }
}

// A result that is no failure on an expired document is reported as expired instead.
internal fun VerificationStatus.getVerificationResult(readIDSession: ReadIDSession): Pair<Boolean, Int> {
    // The first matching branch wins, so integrity checks outrank authentication. For example, ds
    // NOT_PRESENT with aa PRESENT_SUCCEEDED still gives failed, and a UNKNOWN on any of cs, ds or
    // ht gives true with the unknown text before aa or eacca is looked at. If integrity passes and
    // aa is NOT_PRESENT while eacca is PRESENT_NOT_CHECKED, the result is passed.
    val (isSuccess, verificationTextId) = when {
        hasProblemIntegrityChecks() -> false to R.string.readid_verification_failed
        hasUnknownIntegrityChecks() -> true to R.string.readid_verification_reason_unknown
        !allChecksSucceeded() -> false to R.string.readid_verification_failed
        hasPresentSucceededAuth() -> true to R.string.readid_verification_succeeded
        hasUnknownAuthVerdict() -> true to R.string.readid_verification_reason_unknown
        bothAuthNotPresent() -> true to R.string.readid_verification_not_supported
        isPassedWithAbsentAuth() -> true to R.string.readid_verification_passed
        else -> false to R.string.readid_verification_failed
    }

    // Only outcomes that are no failure (succeeded, passed, unknown, not supported) carry true, so
    // only they can become expired; failures keep their text.
    return if (isSuccess && isDocumentExpired(readIDSession)) {
        // The flag turns false here, so callers treat an expired document like a failure.
        false to R.string.readid_verification_expired
    } else {
        isSuccess to verificationTextId
    }
}

private fun isDocumentExpired(readIDSession: ReadIDSession): Boolean {
    // A session without document content gives a null date and so counts as not expired. The same
    // holds whenever formatStringToDate yields null.
    val expirationDate = readIDSession.documentContent?.let {
        FormatUtils.formatStringToDate(readIDSession.documentContent.interpretedDateOfExpiry)
    }
    // The comparison is against the current time and is strict, so a date equal to now is not yet
    // expired.
    return expirationDate?.before(Date()) == true
}

/**
 * The functions above in the form the result view models call them: the list the rows go to
 * comes first, and the receiver of the other extensions is their first argument.
 */
internal object VerificationResultMapper {
    /**
     * Each member only forwards to the top-level function of the same name, adds no behaviour, and
     * passes the list and arguments through unchanged.
     */
    fun addNoDocumentPlaceholder(listData: MutableList<in Any>, uiResources: UIResources) =
        listData.addNoDocumentPlaceholder(uiResources)

    fun removeTrailingSectionHeader(listData: MutableList<in Any>) = listData.removeTrailingSectionHeader()

    fun addLabelText(listData: MutableList<in Any>, uiResources: UIResources, titleRes: Int, description: String?) =
        listData.addLabelText(uiResources, titleRes, description)

    fun addLabelResource(listData: MutableList<in Any>, uiResources: UIResources, titleRes: Int, @StringRes textId: Int) =
        listData.addLabelResource(uiResources, titleRes, textId)

    /**
     * The package-qualified name is needed because an unqualified call inside this object would
     * resolve to this member itself and recurse without end. The same applies to the two lines
     * below.
     */
    fun getGenderStringRes(gender: ICAODocumentContent.Gender?) = com.pelmelin.nfc.viewmodels.getGenderStringRes(gender)

    fun getVerdictStringRes(verdict: VerificationStatus.Verdict?) = com.pelmelin.nfc.viewmodels.getVerdictStringRes(verdict)

    fun getReasonStringRes(reasonCode: VerificationStatus.ReasonCode?) = com.pelmelin.nfc.viewmodels.getReasonStringRes(reasonCode)

    fun getDrivingCategoryIcon(categoryInfo: CategoryInfo) = categoryInfo.getDrivingCategoryIcon()

    fun getVerificationResult(status: VerificationStatus, readIDSession: ReadIDSession) =
        status.getVerificationResult(readIDSession)
}
