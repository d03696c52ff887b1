/*
 * Checks the R class of com.pelmelin.core against the resources the app actually holds. Any R
 * field whose name resolves must carry the same id, and a fixed list of names the screens use must
 * resolve. The result-page layouts must also inflate under the ReadID theme with the view ids
 * their adapters look up.
 */
package com.pelmelin.core

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The checked-in id table of com.pelmelin.core must point at the resources of the same names. */
@RunWith(RobolectricTestRunner::class)
class CoreResourcesTest {
    @Test
    fun everyDefinedCoreResourceHasItsCoreIdAndTheScreensResourcesAreDefined() {
        val app = RuntimeEnvironment.getApplication()
        val resources = app.resources
        val defined = mutableSetOf<String>()
        // Each nested class of R is a resource type such as anim or layout. Its simple name
        // doubles as the type argument to getIdentifier.
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                val name = type.simpleName + "/" + field.name
                val id = resources.getIdentifier(field.name, type.simpleName, app.packageName)
                // An id of 0 means no resource of that name and type exists in the app package.
                // Such fields are skipped, and the list below catches the names that must exist.
                if (id == 0) continue
                // The static field value must equal the id resolved at runtime, so a stale table
                // fails here with the type/name as the message.
                assertEquals(name, field.getInt(null), id)
                defined += name
            }
        }
        listOf(
            "anim/readid_slide_in_left", "anim/readid_slide_out_right", "layout/readid_activity_base",
            "layout/readid_view_instruction", "layout/readid_progress_bar", "style/readid_theme",
            "style/readid_dialog_theme", "string/readid_remove_document_message", "color/readid_text_color",
            "bool/readid_os_window_light_status_bar", "id/fragmentContainer", "drawable/readid_svg_touch_point"
        ).forEach { assertTrue(it, it in defined) }
        // Formatting with 3 checks the string's placeholder; the result must read "Data group 3
        // hash".
        assertEquals("Data group 3 hash", resources.getString(R.string.readid_data_group_hash, 3))
    }

    @Test
    fun theResultPageLayoutsInflateUnderTheReadIDThemeWithTheViewsTheAdaptersBind() {
        // The layouts are inflated under readid_theme so their theme attributes resolve.
        // attachToRoot is false, so each layout is checked on its own.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.readid_theme)
        val parent = FrameLayout(context)
        mapOf(
            R.layout.readid_fragment_base_pager to listOf(R.id.header, R.id.tabLayout, R.id.pager, R.id.btnPrimary, R.id.btnSecondary),
            R.layout.readid_fragment_result_page to listOf(R.id.recycler_view),
            R.layout.readid_fragment_image to listOf(R.id.tivImage),
            R.layout.readid_view_result_label_text to listOf(R.id.tvLabel, R.id.tvValue, R.id.tvValue2, R.id.separator),
            R.layout.readid_view_driving_licence_row to listOf(R.id.ivCategoryImage, R.id.tvCategoryName, R.id.tvCategoryDOI, R.id.tvCategoryDOE),
            R.layout.readid_progress_bar to listOf(R.id.pbWaitProgress)
        ).forEach { (layout, ids) ->
            val view = LayoutInflater.from(context).inflate(layout, parent, false)
            // The entry name of the id is the failure message, so a missing view is reported by
            // name.
            ids.forEach { assertNotNull(context.resources.getResourceEntryName(it), view.findViewById<View>(it)) }
        }
    }
}
