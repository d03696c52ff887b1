/*
 * Shows the read's result pages in a pager whose pages and title come from its view model. Once
 * the view exists, observeNavigation hooks up the view model's navigation, and the primary button
 * and back both ask that view model to finish the flow.
 */
package com.pelmelin.nfc.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.pelmelin.core.R
import com.pelmelin.core.fragments.BasePagerFragment
import com.pelmelin.core.results.Screen
import com.pelmelin.nfc.viewmodels.NFCResultPagerViewModel

/**
 * The result pages of a read (data and security tabs); the button and back both finish the flow.
 */
internal class NFCResultPagerFragment : BasePagerFragment() {
    private val viewModel: NFCResultPagerViewModel by viewModels()

    override fun getPages(): List<Page> = viewModel.pages

    override fun getTitleResId(): Int = viewModel.titleResId

    override fun getPrimaryButtonTextId(): Int = R.string.readid_nfc_result_primary_button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed after super so the pager view is in place first.
        observeNavigation(viewModel)
    }

    override fun backButtonPressed() = viewModel.goBackToFinish()

    override fun primaryButtonPressed() = viewModel.goToFinish()

    override fun getScreen(): Screen = Screen.NFC_RESULT

    override fun getScreenName(): String = "nfc_result"
}
