/*
 * Resolves the screens' colours and switches from resources: each enum constant carries a resource
 * id and the matching get looks it up in the given context. The result therefore follows that
 * context's configuration and any resource an app overrides.
 */
package com.pelmelin.core.configuration

import android.content.Context
import androidx.annotation.BoolRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.pelmelin.core.R

/**
 * The colours and switches the screens are drawn with. Each constant reads its same-named
 * readid_* resource, so an app restyles the screens by overriding those resources.
 */
class UIResources {

    /**
     * Each constant's colour is read by get(context, color), never used as a colour directly.
     */
    enum class ReadIDColor(@ColorRes val colorRes: Int) {
        OS_STATUS_BAR_COLOR(R.color.readid_os_status_bar_color),
        OS_NAVIGATION_BAR_COLOR(R.color.readid_os_navigation_bar_color),
        OS_NAVIGATION_BAR_DIVIDER_COLOR(R.color.readid_os_navigation_bar_divider_color),
        NFC_TOUCH_POINT_COLOR(R.color.readid_nfc_touch_point_color),
        TEXT_COLOR(R.color.readid_text_color),
        PASSPORT_COLOR(R.color.readid_passport_color),
        PASSPORT_INNER_PAGE_COLOR(R.color.readid_passport_inner_page_color),
        PASSPORT_INNER_PAGE_CONTENT_COLOR(R.color.readid_passport_inner_page_content_color),
        PASSPORT_SYMBOL_COLOR(R.color.readid_passport_symbol_color),
        LOADING_COLOR(R.color.readid_loading_color),
        SUCCESS_COLOR(R.color.readid_success_color),
        ERROR_COLOR(R.color.readid_error_color),
        PRIMARY_BUTTON_COLOR(R.color.readid_primary_button_color),
        SECONDARY_BUTTON_TEXT_COLOR(R.color.readid_secondary_button_text_color),
        SECTION_HEADER_TEXT_COLOR(R.color.readid_section_header_text_color)
    }

    enum class ReadIDBoolean(@BoolRes val boolRes: Int) {
        OS_WINDOW_LIGHT_STATUS_BAR(R.bool.readid_os_window_light_status_bar),
        OS_WINDOW_LIGHT_NAVIGATION_BAR(R.bool.readid_os_window_light_navigation_bar)
    }

    /**
     * Returns the resolved colour as an ARGB int, not the resource id; ContextCompat reads it with
     * the context's theme where the platform supports that.
     */
    @ColorInt
    fun get(context: Context, color: ReadIDColor): Int = ContextCompat.getColor(context, color.colorRes)

    /**
     * Read from the context's resources for its current configuration.
     */
    fun get(context: Context, bool: ReadIDBoolean): Boolean = context.resources.getBoolean(bool.boolRes)
}
