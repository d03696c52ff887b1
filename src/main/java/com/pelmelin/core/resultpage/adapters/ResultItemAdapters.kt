/*
 * Concrete row adapters for the result page, one per model item type. Each copies the item's
 * texts, images and colours into its row's views, and colours come from the item's UIResources.
 * Where an item gives no colour, a default ReadIDColor is used. Image rows open ImageFragment
 * through BaseFragmentAccessor, and NoOpResultAdapter gives an empty view to items without a row.
 */
package com.pelmelin.core.resultpage.adapters

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources.ReadIDColor
import com.pelmelin.core.fragments.ImageFragment
import com.pelmelin.core.resultpage.BaseFragmentAccessor
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceCategory
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceHeader
import com.pelmelin.core.resultpage.model.ResultPageImage
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageMrzText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.ResultPageText

/** Section headers. */
internal class SectionHeaderItemAdapter :
    LayoutResultItemAdapter<ResultPageSectionHeader>(ResultPageSectionHeader::class.java, R.layout.readid_view_result_section_header) {
    override fun bind(view: View, item: ResultPageSectionHeader) {
        view.text(R.id.tvLabel).apply {
            setText(item.headerIdRes)
            // A null headerTextColor falls back to SECTION_HEADER_TEXT_COLOR.
            colour(item.uiResources, item.headerTextColor ?: ReadIDColor.SECTION_HEADER_TEXT_COLOR)
        }
    }
}

/** Label and value rows, with the reason for the value below it when there is one. */
internal class LabelTextItemAdapter :
    LayoutResultItemAdapter<ResultPageLabelText>(ResultPageLabelText::class.java, R.layout.readid_view_result_label_text) {
    override fun bind(view: View, item: ResultPageLabelText) {
        val context = view.context
        view.text(R.id.tvLabel).apply {
            // With labelFormatArg the label string is formatted with it, so the resource must have
            // a placeholder; without one the plain string is used.
            text = item.labelFormatArg?.let { context.getString(item.labelId, it) } ?: context.getString(item.labelId)
            colour(item.uiResources, ReadIDColor.TEXT_COLOR)
        }
        view.text(R.id.tvValue).apply {
            // A literal value wins over valueResId. When value is null and valueResId is 0, the
            // text is set to null and the row shows an empty value.
            text = item.value ?: if (item.valueResId != 0) context.getString(item.valueResId) else null
            colour(item.uiResources, item.color ?: ReadIDColor.TEXT_COLOR)
        }
        view.text(R.id.tvValue2).apply {
            // A reason of 0 means there is none, and the second line is hidden. Visibility is set
            // both ways because rows are reused for other items.
            visibility = if (item.reason != 0) View.VISIBLE else View.GONE
            if (item.reason != 0) setText(item.reason)
            colour(item.uiResources, ReadIDColor.TEXT_COLOR)
        }
        view.find<View>(R.id.separator).visibility = if (item.showDivider) View.VISIBLE else View.GONE
        // The top padding is always reset, to the small margin or to 0, so a reused row does not
        // keep the spacing of an earlier item.
        val spacing = if (item.isSpaced) context.resources.getDimensionPixelSize(R.dimen.readid_margin_small) else 0
        view.setPadding(view.paddingLeft, spacing, view.paddingRight, view.paddingBottom)
    }
}

/** Plain text rows. */
internal class TextItemAdapter :
    LayoutResultItemAdapter<ResultPageText>(ResultPageText::class.java, R.layout.readid_view_result_text) {
    override fun bind(view: View, item: ResultPageText) {
        view.text(R.id.tvValue).apply {
            setText(item.textId)
            colour(item.uiResources, ReadIDColor.TEXT_COLOR)
        }
    }
}

/** MRZ lines, in a fixed-width font. */
internal class MrzTextItemAdapter :
    LayoutResultItemAdapter<ResultPageMrzText>(ResultPageMrzText::class.java, R.layout.readid_view_result_text) {
    override fun bind(view: View, item: ResultPageMrzText) {
        view.text(R.id.tvValue).apply {
            text = item.text
            // A fixed-width font keeps the MRZ characters lined up in columns.
            typeface = Typeface.MONOSPACE
            colour(item.uiResources, ReadIDColor.TEXT_COLOR)
        }
    }
}

/** The column heads of the driving licence categories. */
internal class DrivingLicenceHeaderItemAdapter :
    LayoutResultItemAdapter<ResultPageDrivingLicenceHeader>(ResultPageDrivingLicenceHeader::class.java, R.layout.readid_view_driving_licence_header) {
    override fun bind(view: View, item: ResultPageDrivingLicenceHeader) {
        // Only the colours of the three column heads are set; their texts are not touched here.
        listOf(R.id.tvCategory, R.id.tvIssue, R.id.tvExpiry).forEach { view.text(it).colour(item.uiResources, ReadIDColor.TEXT_COLOR) }
    }
}

/** One driving licence category: its icon, name and dates. */
internal class DrivingLicenceCategoryItemAdapter :
    LayoutResultItemAdapter<ResultPageDrivingLicenceCategory>(ResultPageDrivingLicenceCategory::class.java, R.layout.readid_view_driving_licence_row) {
    override fun bind(view: View, item: ResultPageDrivingLicenceCategory) {
        view.find<ImageView>(R.id.ivCategoryImage).setImageResource(item.icon)
        view.text(R.id.tvCategoryName).text = item.categoryName
        view.text(R.id.tvCategoryDOI).text = item.dateOfIssuance
        view.text(R.id.tvCategoryDOE).text = item.dateOfExpiry
        listOf(R.id.tvCategoryName, R.id.tvCategoryDOI, R.id.tvCategoryDOE).forEach { view.text(it).colour(item.uiResources, ReadIDColor.TEXT_COLOR) }
        // The separator is hidden below the last category only.
        view.find<View>(R.id.separator).visibility = if (item.isLast) View.GONE else View.VISIBLE
    }
}

/** Image rows; a tap opens the image on its own screen. */
internal class ImageItemAdapter(private val accessor: BaseFragmentAccessor) :
    LayoutResultItemAdapter<ResultPageImage>(ResultPageImage::class.java, R.layout.readid_view_result_image) {
    override fun bind(view: View, item: ResultPageImage) {
        view.find<ImageView>(R.id.ivImage).apply {
            setImageBitmap(item.image)
            // The width comes from a dimension resource the item names; the height is left as the
            // layout defines it.
            layoutParams.width = resources.getDimensionPixelSize(item.imageWidthRes)
            contentDescription = context.getString(item.contentDescriptionRes)
            // The item's transition name marks this view as the shared element handed to nextTo on
            // a tap.
            transitionName = item.sharedElementTransitionName
            setOnClickListener {
                // The tapped view is passed as the shared element, and the bitmap and description
                // id go into ImageFragment's arguments.
                accessor.nextTo(ImageFragment::class.java, ImageFragment.arguments(item.image, item.contentDescriptionRes), this)
            }
        }
    }
}

/** Items without a row of their own take no space. */
internal class NoOpResultAdapter : ResultItemAdapter {
    /**
     * Its itemClass is the base item class, not one concrete item type.
     */
    override val itemClass: Class<*> = ResultPageItem::class.java

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

    /**
     * Binding does nothing, so the item is never cast and any item type may be passed.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ResultPageItem) = Unit
}
