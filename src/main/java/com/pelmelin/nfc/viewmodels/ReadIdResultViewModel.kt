/*
 * Builds the ordered list of result-page items shown after a chip read and publishes it once
 * through LiveData. buildItems reads the repository's flow, session and NFC result, then appends
 * sections in display order: face image, verification result, document details (full or simple,
 * chosen by the flow's data mode), signature, MRZ lines and a placeholder from
 * VerificationResultMapper. Every helper appends to the same mutable list, so the order of calls
 * is the order on screen. The personal and document helpers append their header first and end with
 * removeTrailingSectionHeader on that shared list. Items are typed as Any, so whatever renders the
 * list must handle each model class.
 */
package com.pelmelin.nfc.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.NFCResultDataMode
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceCategory
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceHeader
import com.pelmelin.core.resultpage.model.ResultPageImage
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageMrzText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.utils.FormatUtils
import com.pelmelin.nfc.flows.base.NFCFlow
import com.pelmelin.nfc.results.NFCResult
import com.pelmelin.nfc.utils.MrzUtils
import com.pelmelin.nfc.utils.NfcFlowUtils
import com.pelmelin.nfc.utils.ReadIDSessionUtils
import nl.galtatia.mrtd.model.CategoryInfo
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * The repository defaults to the ServiceLocator instance but can be passed in as a constructor
 * argument instead.
 */
class ReadIdResultViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository
) : ViewModel() {

    /**
     * Only this class writes the list, and only once, from init; observers get the read-only
     * liveResult view of the same object.
     */
    private val mutableResult = MutableLiveData<List<Any>>()
    val liveResult: LiveData<List<Any>> = mutableResult

    private fun buildItems(): List<Any> {
        // Without a flow the result is an empty list, with no placeholder either, since every
        // section needs flow.uiResources.
        val flow = readIDDataRepository.flow ?: return emptyList()
        // Both the session and the NFC result may be null; each helper checks for null itself
        // instead of buildItems stopping here.
        val session = readIDDataRepository.readIDSession
        val result = ReadIDSessionUtils.nfcResult(readIDDataRepository)
        val items = mutableListOf<Any>()

        addFaceImage(items, flow, result)
        addVerificationInfo(items, flow, session)

        // The safe cast sends a flow that is not an NFCFlow, or has no screen configuration or
        // data mode, to the else branch, which adds no document sections.
        when ((flow as? NFCFlow)?.nfcResultScreenConfiguration?.nfcResultDataMode) {
            NFCResultDataMode.ALL -> addDocumentSections(items, flow, session)
            NFCResultDataMode.SIMPLE -> addCardDetails(items, flow, session)
            else -> Unit
        }

        // These come after the document sections so the signature and MRZ appear below them;
        // moving a call changes the on-screen order.
        addSignatureImage(items, flow, result)
        addMrzLines(items, flow, session)
        VerificationResultMapper.addNoDocumentPlaceholder(items, flow.uiResources)
        return items
    }

    private fun addCardDetails(
        items: MutableList<Any>,
        flow: Flow,
        session: ReadIDSession?
    ) {
        // With no session or no document content, the simple mode adds neither the personal nor
        // the document section.
        val documentContent = session?.documentContent ?: return
        addPersonalInfo(items, flow, documentContent)
        addDocumentInfo(items, flow, documentContent)
    }

    private fun addPersonalInfo(
        items: MutableList<Any>,
        flow: Flow,
        documentContent: DocumentContent
    ) {
        val uiResources = flow.uiResources
        items.add(
            ResultPageSectionHeader(
                uiResources = uiResources,
                headerIdRes = R.string.readid_personal_information
            )
        )

        // First name comes from secondaryIdentifier and last name from primaryIdentifier.
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_first_name, documentContent.secondaryIdentifier)
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_last_name, documentContent.primaryIdentifier)

        // Gender and nationality exist only on ICAO content; the gender value is turned into a
        // string resource by the mapper, not shown raw.
        if (documentContent is ICAODocumentContent) {
            VerificationResultMapper.addLabelResource(items, uiResources, R.string.readid_gender, VerificationResultMapper.getGenderStringRes(documentContent.gender))
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_nationality, documentContent.interpretedNationality)
        }

        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_date_of_birth, FormatUtils.formatDate(flow, documentContent.dateOfBirth))

        // Place and country of birth are read here only for EDL content.
        if (documentContent is EDLDocumentContent) {
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_place_of_birth, documentContent.placeOfBirth)
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_country_of_birth, documentContent.countryOfBirth)
        }

        // The personal number is masked through FormatUtils.mask with the flow; a null number
        // stays null rather than being masked.
        VerificationResultMapper.addLabelText(
            listData = items,
            uiResources = uiResources,
            titleRes = R.string.readid_personal_number,
            description = documentContent.personalNumber?.let { FormatUtils.mask(it, flow) }
        )
        // Runs on the shared list after this section's rows, so it must stay the last step of the
        // section.
        VerificationResultMapper.removeTrailingSectionHeader(items)
    }

    /**
     * Full-mode counterpart of addPersonalInfo, adding title, name of holder, other names and, for
     * ICAO content, address, profession, telephone and custodian.
     */
    private fun addFullPersonalInfo(
        items: MutableList<Any>,
        flow: Flow,
        documentContent: DocumentContent
    ) {
        val uiResources = flow.uiResources
        items.add(
            ResultPageSectionHeader(
                uiResources = uiResources,
                headerIdRes = R.string.readid_personal_information
            )
        )
        if (documentContent is ICAODocumentContent) {
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_title, documentContent.title)
        }
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_name_of_holder, documentContent.nameOfHolder)
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_first_name, documentContent.secondaryIdentifier)
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_last_name, documentContent.primaryIdentifier)

        if (documentContent is ICAODocumentContent) {
            // List fields are joined with joinToString's default ", " separator, so ["Ann",
            // "Marie"] shows as "Ann, Marie".
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_other_names, documentContent.otherNames?.joinToString())
            VerificationResultMapper.addLabelResource(items, uiResources, R.string.readid_gender, VerificationResultMapper.getGenderStringRes(documentContent.gender))
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_nationality, documentContent.interpretedNationality)
        }

        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_date_of_birth, FormatUtils.formatDate(flow, documentContent.dateOfBirth))

        // EDL place of birth is a single value, while ICAO's is a list joined like the other list
        // fields; content of neither type gets none of these rows.
        if (documentContent is EDLDocumentContent) {
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_place_of_birth, documentContent.placeOfBirth)
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_country_of_birth, documentContent.countryOfBirth)
        } else if (documentContent is ICAODocumentContent) {
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_place_of_birth, documentContent.placeOfBirth?.joinToString())
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_address, documentContent.permanentAddress?.joinToString())
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_profession, documentContent.profession)
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_telephone, documentContent.telephone)
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_custodian, documentContent.custodian)
        }

        // Masked the same way as in the simple section.
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_personal_number, documentContent.personalNumber?.let { FormatUtils.mask(it, flow) })
        VerificationResultMapper.removeTrailingSectionHeader(items)
    }

    /**
     * Simple document section; unlike addFullDocumentInfo it leaves out issuing authority and date
     * of issue.
     */
    private fun addDocumentInfo(
        items: MutableList<Any>,
        flow: Flow,
        documentContent: DocumentContent
    ) {
        val uiResources = flow.uiResources
        items.add(
            ResultPageSectionHeader(
                uiResources = uiResources,
                headerIdRes = R.string.readid_document_information
            )
        )

        // Document code exists only on ICAO content.
        if (documentContent is ICAODocumentContent) {
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_document_code, documentContent.documentCode)
        }

        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_document_number, documentContent.documentNumber?.let { FormatUtils.mask(it, flow) })
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_issuing_country, documentContent.interpretedIssuingCountry)
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_date_of_expiry, FormatUtils.formatDate(flow, documentContent.dateOfExpiry))

        // For EDL content the licence categories are summarised in one row; see joinCategoryNames
        // for how the text is built.
        if (documentContent is EDLDocumentContent) {
            VerificationResultMapper.addLabelText(
                listData = items,
                uiResources = uiResources,
                titleRes = R.string.readid_driving_licences,
                description = joinCategoryNames(documentContent.categories)
            )
        }
        VerificationResultMapper.removeTrailingSectionHeader(items)
    }

    private fun addDocumentSections(
        items: MutableList<Any>,
        flow: Flow,
        session: ReadIDSession?
    ) {
        // Returns without adding anything when there is no document content, as the simple mode
        // does.
        val documentContent = session?.documentContent ?: return
        addFullPersonalInfo(items, flow, documentContent)
        addFullDocumentInfo(items, flow, documentContent)
        // Only EDL content gets the per-category table, appended after the document section.
        if (documentContent is EDLDocumentContent) {
            addDrivingLicences(items, flow, documentContent.categories)
        }
    }

    private fun addVerificationInfo(items: MutableList<Any>, flow: Flow, session: ReadIDSession?) {
        // Shown only when there is a session and NfcFlowUtils allows it for this flow.
        if (session == null || !NfcFlowUtils.isVerificationShown(flow, session)) return

        // A session without a verification status adds no section.
        val verificationStatus = session.nfcSession.verificationStatus ?: return
        val verificationResult =
            VerificationResultMapper.getVerificationResult(verificationStatus, session)
        // The mapper returns a pair of success flag and string resource for the result text.
        val isSuccess = verificationResult.first
        val resultStringRes = verificationResult.second
        // A failed verification colours both the header and the result row with ERROR_COLOR; null
        // on success leaves the default colour.
        val textColor = if (isSuccess) null else UIResources.ReadIDColor.ERROR_COLOR

        items.add(
            ResultPageSectionHeader(
                uiResources = flow.uiResources,
                headerIdRes = R.string.readid_verification_information,
                headerTextColor = textColor
            )
        )

        // A single row under the header, drawn without a divider.
        items.add(
            ResultPageLabelText(
                uiResources = flow.uiResources,
                labelId = R.string.readid_verification_result,
                valueResId = resultStringRes,
                color = textColor,
                showDivider = false
            )
        )
    }

    /**
     * Full-mode document section, adding issuing authority and date of issue to the simple one.
     */
    private fun addFullDocumentInfo(
        items: MutableList<Any>,
        flow: Flow,
        documentContent: DocumentContent
    ) {
        val uiResources = flow.uiResources
        items.add(
            ResultPageSectionHeader(
                uiResources = uiResources,
                headerIdRes = R.string.readid_document_information
            )
        )

        if (documentContent is ICAODocumentContent) {
            VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_document_code, documentContent.documentCode)
        }

        // The document number is masked like the personal number.
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_document_number, documentContent.documentNumber?.let { FormatUtils.mask(it, flow) })
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_issuing_authority, documentContent.issuingAuthority)
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_issuing_country, documentContent.interpretedIssuingCountry)
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_date_of_issue, FormatUtils.formatDate(flow, documentContent.dateOfIssue))
        VerificationResultMapper.addLabelText(items, uiResources, R.string.readid_date_of_expiry, FormatUtils.formatDate(flow, documentContent.dateOfExpiry))

        if (documentContent is EDLDocumentContent) {
            VerificationResultMapper.addLabelText(
                listData = items,
                uiResources = uiResources,
                titleRes = R.string.readid_driving_licences,
                description = joinCategoryNames(documentContent.categories)
            )
        }
        // Must follow the rows, as in the other sections.
        VerificationResultMapper.removeTrailingSectionHeader(items)
    }

    private fun addSignatureImage(items: MutableList<Any>, flow: Flow, result: NFCResult?) {
        // Requires both a result and permission from NfcFlowUtils; a missing signature image also
        // skips the header, so no empty section appears.
        if (result == null || !NfcFlowUtils.isSignatureShown(flow, result)) return

        result.signatureImage?.let { signatureImage ->
            items.add(
                ResultPageSectionHeader(
                    uiResources = flow.uiResources,
                    headerIdRes = R.string.readid_signature
                )
            )
            // The width comes from the nfc module's R, while the strings come from the core R. The
            // transition strings name the shared element used when the image is opened.
            items.add(
                ResultPageImage(
                    image = signatureImage,
                    imageWidthRes = com.pelmelin.nfc.R.dimen.readid_signature_image_width,
                    contentDescriptionRes = R.string.readid_signature,
                    sharedElementTransitionName = "transition_name_signature_image",
                    globalTransitionId = "nfc_signature_image"
                )
            )
        }
    }

    private fun addMrzLines(items: MutableList<Any>, flow: Flow, session: ReadIDSession?) {
        // Lines are fetched before the null check on session, so MrzUtils.getMrzLines is also
        // called with null.
        val mrzLines = MrzUtils.getMrzLines(session)
        if (session == null || mrzLines == null) {
            return
        }

        if (!NfcFlowUtils.isMrzShown(flow, session)) {
            return
        }

        val documentContent = session.documentContent
        // ICAO content gets the MRZ header and EDL content the SAI header; any other content
        // returns here, so existing lines are not shown.
        val headerRes = when (documentContent) {
            is ICAODocumentContent -> R.string.readid_mrz_from_chip
            is EDLDocumentContent -> R.string.readid_sai_from_chip
            else -> return
        }

        items.add(
            ResultPageSectionHeader(
                uiResources = flow.uiResources,
                headerIdRes = headerRes
            )
        )

        // Each line is masked, and only the first gets a divider; with three lines the flags are
        // true, false, false.
        mrzLines.forEachIndexed { index, line ->
            items.add(
                ResultPageMrzText(
                    uiResources = flow.uiResources,
                    text = FormatUtils.mask(line, flow),
                    showDivider = index == 0
                )
            )
        }
    }

    /**
     * Returns an empty string for a null or empty list; otherwise returns the distinct category
     * names, sorted and joined with "-".
     */
    private fun joinCategoryNames(categories: List<CategoryInfo?>?): String {
        if (categories.isNullOrEmpty()) return ""

        // A category counts only if it has an issuance or expiry date, and entries with a null
        // drivingCategory are dropped.
        val categoryNames = categories.asSequence()
            .filterNotNull()
            .filter { !it.dateOfIssuance.isNullOrEmpty() || !it.dateOfExpiry.isNullOrEmpty() }
            .mapNotNull { category -> category.drivingCategory }
            .distinct()

        // A category is left out when its "E" variant is present as well
        return categoryNames
            .filterNot { categoryNames.any { other -> other == "${it}E" } }
            .sorted()
            .joinToString(separator = "-")
    }

    /**
     * Same pattern as the signature image, but this section is added first, so it heads the list.
     */
    private fun addFaceImage(items: MutableList<Any>, flow: Flow, result: NFCResult?) {
        if (result == null || !NfcFlowUtils.isFaceShown(flow, result)) return

        result.faceImage?.let { faceImage ->
            items.add(
                ResultPageSectionHeader(
                    uiResources = flow.uiResources,
                    headerIdRes = R.string.readid_face_image
                )
            )
            items.add(
                ResultPageImage(
                    image = faceImage,
                    imageWidthRes = R.dimen.readid_face_image_width,
                    contentDescriptionRes = R.string.readid_face_image_description,
                    sharedElementTransitionName = "transition_name_face_image",
                    globalTransitionId = "nfc_face_image"
                )
            )
        }
    }

    /**
     * Full-mode table of categories, unlike joinCategoryNames keeping duplicates and both a
     * category and its E variant.
     */
    private fun addDrivingLicences(
        items: MutableList<Any>,
        flow: Flow,
        categories: List<CategoryInfo?>?
    ) {
        // A null or empty list adds nothing.
        if (categories.isNullOrEmpty()) return

        items.add(
            ResultPageSectionHeader(
                uiResources = flow.uiResources,
                headerIdRes = R.string.readid_driving_licences
            )
        )

        items.add(
            ResultPageDrivingLicenceHeader(
                uiResources = flow.uiResources
            )
        )

        // Uses the same date filter as joinCategoryNames. sortedBy puts a null drivingCategory
        // before all names.
        val sortedCategories = categories
            .filterNotNull()
            .filter { !it.dateOfIssuance.isNullOrEmpty() || !it.dateOfExpiry.isNullOrEmpty() }
            .sortedBy { it.drivingCategory }

        // isLast marks only the final row; with three categories it is true for index 2.
        items.addAll(sortedCategories.mapIndexed { index, categoryInfo ->
            ResultPageDrivingLicenceCategory(
                uiResources = flow.uiResources,
                icon = VerificationResultMapper.getDrivingCategoryIcon(categoryInfo),
                categoryName = categoryInfo.drivingCategory,
                dateOfIssuance = FormatUtils.formatDate(flow, categoryInfo.dateOfIssuance),
                dateOfExpiry = FormatUtils.formatDate(flow, categoryInfo.dateOfExpiry),
                isLast = index == sortedCategories.size - 1
            )
        })
    }

    /**
     * Runs after mutableResult is initialised because it comes later in the class; moving it above
     * the property would hit an uninitialised field. The repository is read only once, when the
     * ViewModel is created; later changes are not reflected.
     */
    init {
        mutableResult.value = buildItems()
    }
}
