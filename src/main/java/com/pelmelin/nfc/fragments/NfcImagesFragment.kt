package com.pelmelin.nfc.fragments

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.activities.BaseActivity.Companion.NAVIGATION_BLOCK_MS
import com.pelmelin.core.events.NFCProcessFinished
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.results.Screen
import com.pelmelin.nfc.di.NfcUseCaseProvider
import com.pelmelin.nfc.utils.NfcFlowUtils
import com.pelmelin.nfc.utils.ReadIDSessionUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shown after a read while the session's images load: it stores them with the session as the NFC
 * result, then opens the result pages, or finishes the flow when it shows none.
 */
internal class NfcImagesFragment : ScreenFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.readid_progress_bar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity drops navigation that follows the last one too closely: the one that showed
        // this screen blocks the next for NAVIGATION_BLOCK_MS. The block lifts by a plain message,
        // which a pending drawing pass can hold back past an ask at that moment, so an ask that is
        // dropped is made again while this screen is still the resumed one.
        val navigationUnblocked = SystemClock.uptimeMillis() + NAVIGATION_BLOCK_MS
        viewLifecycleOwner.lifecycleScope.launch {
            val repository = ServiceLocator.readIDDataRepository
            if (!ReadIDSessionUtils.hasImages(repository)) {
                ReadIDSessionUtils.storeNfcResult(
                    repository,
                    repository.readIDSession,
                    NfcUseCaseProvider.provideImageLoader(),
                )
            }
            val next = if (NfcFlowUtils.hasResultPages(repository.flow, repository.readIDSession)) {
                NFCResultPagerFragment::class.java
            } else {
                trackEvent(NFCProcessFinished())
                Finish::class.java
            }
            delay(navigationUnblocked - SystemClock.uptimeMillis())
            do {
                nextTo(next, null)
                delay(NAVIGATION_BLOCK_MS)
            } while (isResumed)
        }
    }

    /** The read is over and its result is being stored, so back waits for it. */
    override fun backButtonPressed() = Unit

    /** The screen has no buttons. */
    override fun primaryButtonPressed() = Unit

    override fun getScreen(): Screen = Screen.NFC_READ

    override fun getScreenName(): String = "nfc_images"
}
