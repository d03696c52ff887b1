/*
 * Decides, once at construction, which result tabs the NFC result pager shows and which title it
 * uses, reading both from the shared ReadIDDataRepository. It also sends navigation to the Finish
 * screen through NavigableViewModel. Both public properties are fixed values: titleResId is
 * initialized before pages, and neither reflects later changes to the repository.
 */
package com.pelmelin.nfc.viewmodels

import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.fragments.BasePagerFragment
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.nfc.fragments.NFCResultDataFragment
import com.pelmelin.nfc.fragments.NFCResultSecurityFragment
import com.pelmelin.nfc.utils.NfcFlowUtils
import com.pelmelin.nfc.utils.ReadIDSessionUtils

/**
 * ViewModel for NFC result pager containing tabs navigation logic.
 */
internal class NFCResultPagerViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository
) : NavigableViewModel() {

    val titleResId: Int = resolveTitleResId()
    val pages: List<BasePagerFragment.Page> = buildPages()

    /**
     * Builds the tab list in a fixed order, data tab before security tab, and adds each tab only
     * when NfcFlowUtils allows it; when neither is allowed the list is empty.
     */
    private fun buildPages(): List<BasePagerFragment.Page>
        = mutableListOf<BasePagerFragment.Page>().apply {
            val session = readIDDataRepository.readIDSession
            val flow = readIDDataRepository.flow
            val sessionInfo = ReadIDSessionUtils.getSessionInfo(readIDDataRepository)
            if (NfcFlowUtils.isDataPageEnabled(flow, session, sessionInfo)) {
                add(BasePagerFragment.Page(R.string.readid_data, NFCResultDataFragment::class.java))
            }

            if (NfcFlowUtils.isSecurityPageEnabled(flow)) {
                add(BasePagerFragment.Page(R.string.readid_security, NFCResultSecurityFragment::class.java))
            }
        }

    /**
     * Both identity card formats share one title and both driving licence types share another; any
     * other document type falls back to the passport title.
     */
    private fun resolveTitleResId(): Int = when (readIDDataRepository.internalDocumentType) {
        InternalDocumentType.PASSPORT                                                -> R.string.readid_nfc_result_title_passport
        InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> R.string.readid_nfc_result_title_identity_card
        InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> R.string.readid_nfc_result_title_driving_licence
        else                                                                         -> R.string.readid_nfc_result_title_passport
    }

    /**
     * Differs from goBackToFinish only in the kind of NavigationRequest it sends for the same
     * Finish target.
     */
    fun goToFinish() = navigateTo(NavigationRequest.NextToFragment(Finish::class.java))

    fun goBackToFinish() = navigateTo(NavigationRequest.BackToFragment(Finish::class.java))
}
