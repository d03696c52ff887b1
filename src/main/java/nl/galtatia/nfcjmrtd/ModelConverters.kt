/*
 * Translates values from the reader-side readermodel package into the matching types of the model
 * package, and converts document types in both directions. Each public converter builds its target
 * by passing arguments by position and hands nested enums and result objects to private helpers.
 * Every helper is a when over all enum constants that maps each constant to the one with the same
 * name. Keys, byte data, certificate chains and other non-enum fields are passed through without
 * conversion. Positional arguments mean each argument list must follow the target constructor's
 * parameter order, and no call order between converters is required.
 */
package nl.galtatia.nfcjmrtd

import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.mrtd.readermodel.DocumentType

/**
 * The when has no else branch, so adding a constant to the model DocumentType makes this stop
 * compiling until it is mapped, instead of silently falling through to a default.
 */
fun nl.galtatia.mrtd.model.DocumentType.toReaderDocumentType(): DocumentType =
    when (this) {
        nl.galtatia.mrtd.model.DocumentType.ICAO_MRTD -> DocumentType.ICAO_MRTD
        nl.galtatia.mrtd.model.DocumentType.EU_EDL -> DocumentType.EU_EDL
    }

/**
 * Inverse of toReaderDocumentType. A round trip returns the starting constant, for example reader
 * EU_EDL to model EU_EDL and back to reader EU_EDL.
 */
fun DocumentType.toModelDocumentType(): nl.galtatia.mrtd.model.DocumentType =
    when (this) {
        DocumentType.ICAO_MRTD -> nl.galtatia.mrtd.model.DocumentType.ICAO_MRTD
        DocumentType.EU_EDL -> nl.galtatia.mrtd.model.DocumentType.EU_EDL
    }

/**
 * Arguments are positional, so their order must match the model AccessControlStatus constructor.
 * The PACE, BAC and EAC-TA verdicts and reasons go through ?. because their helpers take non-null
 * receivers, so a null field stays null. Tried keys, PACE info and the per-protocol results are
 * passed through as they are.
 */
fun nl.galtatia.mrtd.readermodel.AccessControlStatus.toModelAccessControlStatus(): AccessControlStatus =
    AccessControlStatus(
        pace?.toModelAccessControlVerdict(),
        paceReason?.toModelAccessControlReasonCode(),
        triedPACEKey,
        paceInfo,
        paceResult,
        bac?.toModelAccessControlVerdict(),
        bacReason?.toModelAccessControlReasonCode(),
        triedBACEntry,
        bacResult,
        eacta?.toModelAccessControlVerdict(),
        eactaReason?.toModelAccessControlReasonCode(),
        eactaResult,
        credentialTypesUsed?.mapNotNull { it?.toModelAccessCredentialType() }
    )

/**
 * The receiver is non-null, so callers must guard with ?.; the mapping is by identical constant
 * name.
 */
private fun nl.galtatia.mrtd.readermodel.AccessControlStatus.Verdict.toModelAccessControlVerdict(): AccessControlStatus.Verdict =
    when (this) {
        nl.galtatia.mrtd.readermodel.AccessControlStatus.Verdict.UNKNOWN -> AccessControlStatus.Verdict.UNKNOWN
        nl.galtatia.mrtd.readermodel.AccessControlStatus.Verdict.NOT_PRESENT -> AccessControlStatus.Verdict.NOT_PRESENT
        nl.galtatia.mrtd.readermodel.AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED -> AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED
        nl.galtatia.mrtd.readermodel.AccessControlStatus.Verdict.PRESENT_FAILED -> AccessControlStatus.Verdict.PRESENT_FAILED
        nl.galtatia.mrtd.readermodel.AccessControlStatus.Verdict.PRESENT_SUCCEEDED -> AccessControlStatus.Verdict.PRESENT_SUCCEEDED
    }

/**
 * Non-null receiver like the verdict helper above. Every reader reason code maps to the model
 * constant with the same name.
 */
private fun nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode.toModelAccessControlReasonCode(): AccessControlStatus.ReasonCode =
    when (this) {
        nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode.UNKNOWN -> AccessControlStatus.ReasonCode.UNKNOWN
        nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode.SUCCEEDED -> AccessControlStatus.ReasonCode.SUCCEEDED
        nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode.PRESENCE_DETECTED -> AccessControlStatus.ReasonCode.PRESENCE_DETECTED
        nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode.NOT_SUPPORTED -> AccessControlStatus.ReasonCode.NOT_SUPPORTED
        nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE -> AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE
        nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE -> AccessControlStatus.ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE
        nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode.READ_ERROR_CONFIG_FAILURE -> AccessControlStatus.ReasonCode.READ_ERROR_CONFIG_FAILURE
        nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode.USING_ALTERNATIVE_CONTROL -> AccessControlStatus.ReasonCode.USING_ALTERNATIVE_CONTROL
        nl.galtatia.mrtd.readermodel.AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS -> AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS
    }

/**
 * Called only from the mapNotNull above, after null elements have been filtered out.
 */
private fun nl.galtatia.mrtd.readermodel.AccessControlStatus.AccessCredentialType.toModelAccessCredentialType(): AccessControlStatus.AccessCredentialType =
    when (this) {
        nl.galtatia.mrtd.readermodel.AccessControlStatus.AccessCredentialType.NONE -> AccessControlStatus.AccessCredentialType.NONE
        nl.galtatia.mrtd.readermodel.AccessControlStatus.AccessCredentialType.UNKNOWN -> AccessControlStatus.AccessCredentialType.UNKNOWN
        nl.galtatia.mrtd.readermodel.AccessControlStatus.AccessCredentialType.BAC -> AccessControlStatus.AccessCredentialType.BAC
        nl.galtatia.mrtd.readermodel.AccessControlStatus.AccessCredentialType.BAP -> AccessControlStatus.AccessCredentialType.BAP
        nl.galtatia.mrtd.readermodel.AccessControlStatus.AccessCredentialType.CAN -> AccessControlStatus.AccessCredentialType.CAN
    }

/**
 * Exhaustive mapping by name; an unmapped new constant would be a compile error, not a runtime
 * failure.
 */
fun nl.galtatia.mrtd.readermodel.AccessControlType.toModelAccessControlType(): AccessControlType =
    when (this) {
        nl.galtatia.mrtd.readermodel.AccessControlType.UNKNOWN -> AccessControlType.UNKNOWN
        nl.galtatia.mrtd.readermodel.AccessControlType.BAC -> AccessControlType.BAC
        nl.galtatia.mrtd.readermodel.AccessControlType.BAP -> AccessControlType.BAP
        nl.galtatia.mrtd.readermodel.AccessControlType.PACE -> AccessControlType.PACE
        nl.galtatia.mrtd.readermodel.AccessControlType.TA -> AccessControlType.TA
    }

/**
 * The verdict fields ht, ds, cs, aa, eacca and nma are passed without ?. because
 * toModelVerificationVerdict accepts a nullable receiver and returns null for null. Reason fields
 * use ?., which gives null for a null reason either way. As above, argument order must match the
 * model VerificationStatus constructor.
 */
fun nl.galtatia.mrtd.readermodel.VerificationStatus.toModelVerificationStatus(): VerificationStatus =
    VerificationStatus(
        ht.toModelVerificationVerdict(),
        htReason?.toModelVerificationReasonCode(),
        hashResults?.mapValues { it.value.toModelHashMatchResult() },
        ds.toModelVerificationVerdict(),
        dsReason?.toModelVerificationReasonCode(),
        cs.toModelVerificationVerdict(),
        csReason?.toModelVerificationReasonCode(),
        certificateChain,
        aa.toModelVerificationVerdict(),
        aaReason?.toModelVerificationReasonCode(),
        aaResult?.toModelActiveAuthenticationResult(),
        eacca.toModelVerificationVerdict(),
        eaccaReason?.toModelVerificationReasonCode(),
        eaccaResult?.toModelCAResult(),
        nma.toModelVerificationVerdict(),
        nmaReason?.toModelVerificationReasonCode(),
        nmaFormalKey,
        nmaActualKey
    )

/**
 * Both hashes are carried over as they are; no comparison happens here, so any match verdict comes
 * from the ht field instead.
 */
private fun nl.galtatia.mrtd.readermodel.HashMatchResult.toModelHashMatchResult(): nl.galtatia.mrtd.model.HashMatchResult =
    nl.galtatia.mrtd.model.HashMatchResult(storedHash, computedHash)

/**
 * aaConfig may be null and then stays null. Challenge and response are passed through unchanged.
 */
private fun nl.galtatia.mrtd.readermodel.ActiveAuthenticationResult.toModelActiveAuthenticationResult(): nl.galtatia.mrtd.model.ActiveAuthenticationResult =
    nl.galtatia.mrtd.model.ActiveAuthenticationResult(
        aaConfig?.toModelAAConfig(),
        challenge,
        response
    )

/**
 * Key and algorithm fields are carried over field for field in constructor order.
 */
private fun nl.galtatia.mrtd.readermodel.AAConfig.toModelAAConfig(): nl.galtatia.mrtd.model.AAConfig =
    nl.galtatia.mrtd.model.AAConfig(publicKey, digestAlgorithm, signatureAlgorithm)

/**
 * Every CAResult field, including both PCD keys, is passed through positionally in the model
 * constructor's order.
 */
private fun nl.galtatia.mrtd.readermodel.CAResult.toModelCAResult(): nl.galtatia.mrtd.model.CAResult =
    nl.galtatia.mrtd.model.CAResult(
        keyId,
        pcdPublicKey,
        pcdPrivateKey,
        oid,
        encryptedResponse
    )

/**
 * The receiver is nullable, so the null branch is needed for the when to cover every case. It lets
 * callers pass a possibly null reason straight in and get null back.
 */
private fun nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode?.toModelVerificationReasonCode(): VerificationStatus.ReasonCode? =
    when (this) {
        null -> null
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.ALL_HASHES_MATCH -> VerificationStatus.ReasonCode.ALL_HASHES_MATCH
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.CERTIFICATE_EXPIRED -> VerificationStatus.ReasonCode.CERTIFICATE_EXPIRED
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE -> VerificationStatus.ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.FOUND_A_CHAIN_SUCCEEDED -> VerificationStatus.ReasonCode.FOUND_A_CHAIN_SUCCEEDED
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.HASH_MISMATCH_FAILURE -> VerificationStatus.ReasonCode.HASH_MISMATCH_FAILURE
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE -> VerificationStatus.ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.NO_VERIFIER -> VerificationStatus.ReasonCode.NO_VERIFIER
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.NON_MATCH_ALERT -> VerificationStatus.ReasonCode.NON_MATCH_ALERT
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.NOT_SUPPORTED -> VerificationStatus.ReasonCode.NOT_SUPPORTED
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.PRESENCE_DETECTED -> VerificationStatus.ReasonCode.PRESENCE_DETECTED
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE -> VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.READ_ERROR_SOD_FAILURE -> VerificationStatus.ReasonCode.READ_ERROR_SOD_FAILURE
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.SIGNATURE_CHECKED -> VerificationStatus.ReasonCode.SIGNATURE_CHECKED
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.SIGNATURE_FAILURE -> VerificationStatus.ReasonCode.SIGNATURE_FAILURE
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.STORED_HASH_NOT_FOUND_FAILURE -> VerificationStatus.ReasonCode.STORED_HASH_NOT_FOUND_FAILURE
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.SUCCEEDED -> VerificationStatus.ReasonCode.SUCCEEDED
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE -> VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.UNKNOWN -> VerificationStatus.ReasonCode.UNKNOWN
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE -> VerificationStatus.ReasonCode.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE -> VerificationStatus.ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE
        nl.galtatia.mrtd.readermodel.VerificationStatus.ReasonCode.UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE -> VerificationStatus.ReasonCode.UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE
    }

/**
 * Nullable receiver with a null branch, which lets toModelVerificationStatus call this without ?.
 * on each verdict field. Note that this Verdict has PRESENT_NOT_CHECKED where the access control
 * Verdict has PRESENT_NOT_PERFORMED.
 */
private fun nl.galtatia.mrtd.readermodel.VerificationStatus.Verdict?.toModelVerificationVerdict(): VerificationStatus.Verdict? =
    when (this) {
        null -> null
        nl.galtatia.mrtd.readermodel.VerificationStatus.Verdict.NOT_PRESENT -> VerificationStatus.Verdict.NOT_PRESENT
        nl.galtatia.mrtd.readermodel.VerificationStatus.Verdict.PRESENT_FAILED -> VerificationStatus.Verdict.PRESENT_FAILED
        nl.galtatia.mrtd.readermodel.VerificationStatus.Verdict.PRESENT_NOT_CHECKED -> VerificationStatus.Verdict.PRESENT_NOT_CHECKED
        nl.galtatia.mrtd.readermodel.VerificationStatus.Verdict.PRESENT_SUCCEEDED -> VerificationStatus.Verdict.PRESENT_SUCCEEDED
        nl.galtatia.mrtd.readermodel.VerificationStatus.Verdict.UNKNOWN -> VerificationStatus.Verdict.UNKNOWN
    }
