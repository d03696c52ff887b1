/*
 * Binds one item of each result-page kind through ResultPageAdapter and checks that each lands in
 * its own row layout, with the item's colour, text, image size or visibility applied. The items
 * are listed in the adapter's view-type order, so each item's type equals its position, and one
 * loop can create and bind every row. At the end, an item class with no row of its own is expected
 * to make getItemViewType throw IllegalStateException.
 */
package com.pelmelin.core

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelmelin.core.NavigationTest.TestScreen
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor
import com.pelmelin.core.resultpage.ResultPageAdapter
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceCategory
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceHeader
import com.pelmelin.core.resultpage.model.ResultPageImage
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageMrzText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.ResultPageText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The result rows: each item kind gets its own row view, bound from the item; other item classes have none. */
@RunWith(RobolectricTestRunner::class)
class ResultPageTest {
    /**
     * Serves as the context of the rows' parent and resolves the expected colours, strings and
     * dimensions.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One UIResources is shared by every item that styles its text.
     */
    private val ui = UIResources()

    @Test
    fun eachItemKindIsBoundToItsRow() {
        val adapter = ResultPageAdapter(TestScreen())
        adapter.data = listOf(
            ResultPageSectionHeader(ui, R.string.readid_security, ReadIDColor.ERROR_COLOR),
            ResultPageLabelText(ui, R.string.readid_data_group_hash, valueResId = R.string.readid_hash_match,
                reason = R.string.readid_verification_reason_all_hashes_match, labelFormatArg = 3),
            ResultPageText(ui, R.string.readid_no_document_information_message),
            ResultPageImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), R.dimen.readid_face_image_width,
                R.string.readid_face_image_description, "face", "nfc_face_image"),
            ResultPageMrzText(ui, "P<NLDDE<BRUIJN", true),
            ResultPageDrivingLicenceHeader(ui),
            ResultPageDrivingLicenceCategory(ui, R.drawable.readid_svg_touch_point, "B", "2020-01-01", null, true),
            ResultPageItem()
        )
        // The assertion holds only because the list follows the adapter's view-type order; moving
        // an item breaks it.
        val rows = (0 until adapter.itemCount).map { position ->
            val type = adapter.getItemViewType(position)
            assertEquals(position, type)
            // A new FrameLayout is the parent of each row; the row is created for its type, bound
            // at once, and only its view is kept.
            adapter.onCreateViewHolder(FrameLayout(context), type).also { adapter.onBindViewHolder(it, position) }.itemView
        }
        // The non-null assertion turns a row missing the id into a test failure instead of a null
        // passed on.
        fun <V : View> find(row: Int, id: Int): V = rows[row].findViewById<V>(id)!!
        fun text(row: Int, id: Int) = find<TextView>(row, id)
        assertEquals(ContextCompat.getColor(context, R.color.readid_error_color), text(0, R.id.tvLabel).currentTextColor)
        // The label format argument 3 is put into the data-group hash label string.
        assertEquals("Data group 3 hash", text(1, R.id.tvLabel).text.toString())
        assertEquals(context.getString(R.string.readid_hash_match), text(1, R.id.tvValue).text.toString())
        // The item was built with a reason, and the second value view is expected to show it.
        assertEquals(View.VISIBLE, text(1, R.id.tvValue2).visibility)
        assertEquals(context.getString(R.string.readid_no_document_information_message), text(2, R.id.tvValue).text.toString())
        assertEquals(context.resources.getDimensionPixelSize(R.dimen.readid_face_image_width),
            find<ImageView>(3, R.id.ivImage).layoutParams.width)
        assertEquals("P<NLDDE<BRUIJN", text(4, R.id.tvValue).text.toString())
        assertEquals("B", text(6, R.id.tvCategoryName).text.toString())
        // The category was built with true as its last argument, and its row's separator is
        // expected to be GONE.
        assertEquals(View.GONE, find<View>(6, R.id.separator).visibility)

        adapter.data = listOf(object : ResultPageItem() {})
        // An anonymous subclass matches no row kind, so asking for its view type must throw.
        assertThrows(IllegalStateException::class.java) { adapter.getItemViewType(0) }
    }
}
