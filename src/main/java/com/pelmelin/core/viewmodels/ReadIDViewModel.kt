/*
 * Chooses the first fragment of the document-reading process for the current flow and exposes flow
 * settings, with fallbacks when no flow is set. Picking the start fragment resets internal
 * document types, dispatches on the flow's interface, fires a process-started tracking event and
 * resolves the fragment class through the fragment class repository.
 */
package com.pelmelin.core.viewmodels

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.NFCProcessStarted
import com.pelmelin.core.events.VIZProcessStarted
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.fragments.BaseFragment
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.utils.ReflectionUtils

class ReadIDViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val fragmentClassRepository: FragmentClassRepository = ServiceLocator.fragmentClassRepository,
    private val instructionsRepository: InstructionsRepository = ServiceLocator.instructionsRepository,
    private val nfcInfoRepository: NFCInfoRepository = ServiceLocator.nfcInfoRepository
) : ViewModel() {
    
    private fun getNfcFragment(flow: Flow): Class<out BaseFragment> {
        // Throws IllegalStateException for other flow types.
        check(flow is NFCOnlyFlowInterface) { "Flow needs to be an instance of NFCOnlyFlowInterface!" }
        
        flow.readIDTracker?.trackEvent(NFCProcessStarted())

        return fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.NFC)
    }

    private fun getVizFragment(flow: Flow): Class<out BaseFragment> {
        check(flow is VIZFlowInterface) { "Flow needs to be an instance of VIZFlowInterface!" }
        
        flow.readIDTracker?.trackEvent(VIZProcessStarted())

        // Priority: document selection first, then the instruction animation when the instructions
        // repository asks for it, otherwise the plain VIZ screen.
        return when {
            flow.shouldShowDocumentSelection() ->
                fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.DOCUMENT_SELECTION)
            instructionsRepository.shouldShowVizInstructions(flow, readIDDataRepository.internalDocumentType) ->
                fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ_ANIMATION)
            else ->
                fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ)
        }
    }

    fun getAllowScreenshots(): Boolean {
        // No flow means screenshots are not allowed.
        return readIDDataRepository.flow?.shouldAllowScreenshots() ?: false
    }

    fun preloadDeviceNFCLocation() {
        // Does nothing until a session exists.
        val session = readIDDataRepository.readIDSession ?: return
        nfcInfoRepository.preloadDeviceNFCLocation(session)
    }

    fun getStartingFragment(): Class<out Fragment> {
        // Runs first so the VIZ instruction check reads the reset internal document type.
        readIDDataRepository.resetInternalDocumentTypes()

        val flow = readIDDataRepository.flow

        // VIZ is tested first, so a flow implementing both interfaces takes the VIZ path; a null
        // flow throws with "null" as the name.
        return when (flow) {
            is VIZFlowInterface -> getVizFragment(flow)
            is NFCOnlyFlowInterface -> getNfcFragment(flow)
            else -> throw IllegalStateException("Unexpected flow: ${flow?.javaClass?.simpleName}")
        }
    }

    fun getUIResources(): UIResources {
        val flow = readIDDataRepository.flow

        return flow?.uiResources ?: UIResources()
    }

    /**
     * True unless the data repository says to prevent the dialog.
     */
    fun shouldShowRemoveDocumentDialog() = !readIDDataRepository.shouldPreventRemoveDocumentDialog
}
