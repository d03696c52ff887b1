package com.pelmelin.core.resultpage

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelmelin.core.fragments.BaseFragment
import com.pelmelin.core.resultpage.adapters.DrivingLicenceCategoryItemAdapter
import com.pelmelin.core.resultpage.adapters.DrivingLicenceHeaderItemAdapter
import com.pelmelin.core.resultpage.adapters.ImageItemAdapter
import com.pelmelin.core.resultpage.adapters.LabelTextItemAdapter
import com.pelmelin.core.resultpage.adapters.MrzTextItemAdapter
import com.pelmelin.core.resultpage.adapters.NoOpResultAdapter
import com.pelmelin.core.resultpage.adapters.ResultItemAdapter
import com.pelmelin.core.resultpage.adapters.SectionHeaderItemAdapter
import com.pelmelin.core.resultpage.adapters.TextItemAdapter
import com.pelmelin.core.resultpage.model.ResultPageItem

/** Bridge between [RecyclerView] and the internal [ResultItemAdapter]. */
internal class ResultPageAdapter(baseFragment: BaseFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The order is significant. Each adapter's index is used as the RecyclerView view type, so
     * reordering changes view types. When two adapters share an itemClass, the first one wins.
     */
    private var adapters: List<ResultItemAdapter> = listOf(
        SectionHeaderItemAdapter(),
        LabelTextItemAdapter(),
        TextItemAdapter(),
        ImageItemAdapter(BaseFragmentAccessor(baseFragment)),
        MrzTextItemAdapter(),
        DrivingLicenceHeaderItemAdapter(),
        DrivingLicenceCategoryItemAdapter(),
        NoOpResultAdapter()
    )

    /**
     * The data to show in the list.
     */
    var data: List<ResultPageItem> = emptyList()
        /**
         * Sets new [data] and notifies the adapter that the data has changed.
         */
        set(value) {
            field = value
            // Every assignment rebinds the whole list, because no diff is computed.
            notifyDataSetChanged()
        }

    /**
     * Returns the index of a [ResultItemAdapter] that can handle the [ResultPageItem] at the given position.
     *
     * @param position The position of the item in [data].
     *
     * @throws IllegalStateException If there is no [ResultItemAdapter] able to handle this item.
     */
    private fun getAdapterIndex(position: Int): Int {
        // Matches the exact runtime class, so a subclass of a handled item type finds no adapter
        // and throws.
        val itemType = data[position]::class.java
        val index = adapters.indexOfFirst { it.itemClass == itemType }
        return index.takeIf { it >= 0 }
            ?: throw IllegalStateException("No adapter found for object of type: $itemType")
    }

    override fun getItemCount() = data.size

    /**
     * The adapter index doubles as the view type, so onCreateViewHolder can look up the adapter
     * directly.
     */
    override fun getItemViewType(position: Int) = getAdapterIndex(position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        adapters[getAdapterIndex(position)].bindViewHolder(holder, data[position])

    /**
     * viewType always comes from getItemViewType, so it is a valid index into adapters.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        adapters[viewType].createViewHolder(parent)
}
