/*
 * Defines how one kind of result row is built. Each adapter names the item class it handles,
 * creates a view holder and binds an item to it. The layout-based base inflates a fixed layout,
 * casts the item to its type and passes the row view to the subclass's bind.
 */
package com.pelmelin.core.resultpage.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor
import com.pelmelin.core.resultpage.model.ResultPageItem

/**
 * Creates and binds the view of one kind of result row.
 */
internal interface ResultItemAdapter {
    /**
     * The item type this adapter was written for; bindViewHolder depends on items matching it.
     */
    val itemClass: Class<*>

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem)
}

/**
 * A row inflated from one layout and bound by looking up its views.
 */
internal abstract class LayoutResultItemAdapter<T : ResultPageItem>(
    final override val itemClass: Class<T>,
    @LayoutRes private val layoutId: Int
) : ResultItemAdapter {

    /**
     * The holder is an anonymous subclass because RecyclerView.ViewHolder is abstract; it adds
     * nothing beyond the inflated view.
     */
    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    /**
     * itemClass.cast throws ClassCastException if an item of another type is passed.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem) =
        bind(holder.itemView, itemClass.cast(item) as T)

    protected abstract fun bind(view: View, item: T)

    /**
     * requireViewById throws when the row layout lacks the id, instead of returning null.
     */
    protected fun <V : View> View.find(id: Int): V = ViewCompat.requireViewById(this, id)

    protected fun View.text(id: Int): TextView = find(id)

    protected fun TextView.colour(uiResources: UIResources, color: ReadIDColor) =
        setTextColor(uiResources.get(context, color))
}
