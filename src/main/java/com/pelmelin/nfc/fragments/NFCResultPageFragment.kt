/*
 * Shows one result page as a vertical list. The base fragment inflates the page layout, sets up a
 * ResultPageAdapter and feeds it the rows a subclass supplies. The data and security subclasses
 * each take their rows from their own fragment-scoped view model.
 */
package com.pelmelin.nfc.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelmelin.core.R
import com.pelmelin.core.fragments.BaseFragment
import com.pelmelin.core.resultpage.ResultPageAdapter
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.nfc.viewmodels.NFCResultSecurityViewModel
import com.pelmelin.nfc.viewmodels.ReadIdResultViewModel

/**
 * A result page: the rows its view model builds, in a list.
 */
internal abstract class NFCResultPageFragment : BaseFragment() {
    /**
     * A null LiveData is never observed, so the list stays empty.
     */
    protected abstract val rows: LiveData<out List<Any?>?>?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.readid_fragment_result_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ResultPageAdapter(this)
        ViewCompat.requireViewById<RecyclerView>(view, R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Observed with viewLifecycleOwner so the observer ends with the view. A null list shows
        // nothing, and entries that are not ResultPageItem are dropped: [item, null, item] shows
        // two rows.
        rows?.observe(viewLifecycleOwner) { adapter.data = it.orEmpty().filterIsInstance<ResultPageItem>() }
    }
}

/** The data page: face, verification verdict, the document's fields and its MRZ. */
internal class NFCResultDataFragment : NFCResultPageFragment() {
    private val viewModel: ReadIdResultViewModel by viewModels()
    override val rows get() = viewModel.liveResult
}

/** The security page: chip, access control and verification results, certificates and hashes. */
internal class NFCResultSecurityFragment : NFCResultPageFragment() {
    private val viewModel: NFCResultSecurityViewModel by viewModels()
    override val rows get() = viewModel.results
}
