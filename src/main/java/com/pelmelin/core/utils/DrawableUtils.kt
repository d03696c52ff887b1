/*
 * Builds tinted passport images by stacking vector drawable resources in a CompositeDrawable.
 * Every public passport builder goes through passportDrawable, which resolves each layer's
 * ReadIDColor through the UIResources and tints a mutated copy with getTintedDrawable. The order
 * of the pairs passed in is the order the layers are added. The data page is the custom page with
 * the data-page contents as its third layer.
 */
package com.pelmelin.core.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.pelmelin.core.R
import com.pelmelin.core.components.CompositeDrawable
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor

/**
 * A copy of the drawable tinted with color, so other users of the resource keep its colours.
 */
fun getTintedDrawable(resources: Resources, @DrawableRes id: Int, @ColorInt color: Int): Drawable {
    // checkNotNull turns a null from ResourcesCompat.getDrawable into an IllegalStateException
    // naming the id, so a caller gets a Drawable or an exception, never null.
    val drawable = checkNotNull(ResourcesCompat.getDrawable(resources, id, null)) { "No drawable $id" }
    // mutate must come before the tint so the tint lands on this copy; wrap lets
    // DrawableCompat.setTint take effect on platform versions without native drawable tinting.
    return DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }
}

/**
 * Stacks the layers, each tinted with its passport colour, bottom first.
 */
private fun passportDrawable(context: Context, uiResources: UIResources, vararg layers: Pair<Int, ReadIDColor>): Drawable =
    CompositeDrawable().apply {
        // Each colour is resolved once, here, to an int tint, so later changes to the UIResources
        // do not recolour a drawable already built.
        layers.forEach { (id, color) -> addDrawable(getTintedDrawable(context.resources, id, uiResources.get(context, color))) }
    }

/**
 * The cover shape in PASSPORT_COLOR sits under the ornaments in PASSPORT_SYMBOL_COLOR.
 */
fun getPassportFrontDrawable(context: Context, uiResources: UIResources): Drawable = passportDrawable(
    context, uiResources,
    R.drawable.readid_svg_passport_front_only to ReadIDColor.PASSPORT_COLOR,
    R.drawable.readid_svg_passport_front_ornaments to ReadIDColor.PASSPORT_SYMBOL_COLOR
)

/**
 * The back cover is a single layer.
 */
fun getPassportBackDrawable(context: Context, uiResources: UIResources): Drawable = passportDrawable(
    context, uiResources,
    R.drawable.readid_svg_passport_back to ReadIDColor.PASSPORT_COLOR
)

/**
 * The page fill and its border use the inner page colours; the custom page repeats these two
 * layers and adds its contents on top.
 */
fun getPassportInnerEmptyPageDrawable(context: Context, uiResources: UIResources): Drawable = passportDrawable(
    context, uiResources,
    R.drawable.readid_svg_passport_page_only to ReadIDColor.PASSPORT_INNER_PAGE_COLOR,
    R.drawable.readid_svg_passport_page_border to ReadIDColor.PASSPORT_INNER_PAGE_CONTENT_COLOR
)

/**
 * An inner page with the given contents drawn on it.
 */
fun getPassportInnerCustomPageDrawable(context: Context, uiResources: UIResources, @DrawableRes contentId: Int): Drawable =
    passportDrawable(
        context, uiResources,
        R.drawable.readid_svg_passport_page_only to ReadIDColor.PASSPORT_INNER_PAGE_COLOR,
        R.drawable.readid_svg_passport_page_border to ReadIDColor.PASSPORT_INNER_PAGE_CONTENT_COLOR,
        contentId to ReadIDColor.PASSPORT_INNER_PAGE_CONTENT_COLOR
    )

/**
 * The data page is a custom page whose contents are tinted like the border.
 */
fun getPassportInnerDataPageDrawable(context: Context, uiResources: UIResources): Drawable =
    getPassportInnerCustomPageDrawable(context, uiResources, R.drawable.readid_svg_passport_data_page_content)
