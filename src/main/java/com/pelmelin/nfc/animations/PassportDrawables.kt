/*
 * Builds side-view passport drawables, tinted with colors from UIResources, for a closed passport
 * and an open one, each in a horizontal and a vertical variant. Each result is a CompositeDrawable
 * made of tinted vector layers. The closed variants stack inner pages, cover and ornaments, in
 * that order. The two open variants share compositeOf, which stacks a background layer tinted with
 * the inner page color and a content layer tinted with the page content color. Colors are read
 * from UIResources on every call, so each call builds a new drawable with the current colors.
 */
package com.pelmelin.nfc.animations

import android.content.Context
import android.graphics.drawable.Drawable
import com.pelmelin.core.components.CompositeDrawable
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PASSPORT_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PASSPORT_INNER_PAGE_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PASSPORT_INNER_PAGE_CONTENT_COLOR
import com.pelmelin.core.configuration.UIResources.ReadIDColor.PASSPORT_SYMBOL_COLOR
import com.pelmelin.core.utils.getTintedDrawable
import com.pelmelin.nfc.R

/**
 * The three layers use three colors: inner pages with the inner page color, the cover outline with
 * the passport color, and the ornaments with the symbol color.
 */
internal fun frontDrawable(context: Context, uiResources: UIResources): Drawable {
    val coverColor =
        uiResources.get(context, PASSPORT_COLOR)
    val symbolColor =
        uiResources.get(context, PASSPORT_SYMBOL_COLOR)
    val innerPageColor =
        uiResources.get(context, PASSPORT_INNER_PAGE_COLOR)
    val r = context.resources
    // Layers are added in order, inside first and ornaments last, and the later layers sit on top
    // of the earlier ones.
    val dCom = CompositeDrawable()
    dCom.addDrawable(getTintedDrawable(r, R.drawable.readid_svg_passport_front_sideview_inside_only, innerPageColor))
    dCom.addDrawable(getTintedDrawable(r, R.drawable.readid_svg_passport_front_sideview_outside_only, coverColor))
    dCom.addDrawable(getTintedDrawable(r, R.drawable.readid_svg_passport_front_sideview_outside_ornaments, symbolColor))
    return dCom
}

/**
 * Mirrors frontDrawable with the vertical resources, so any change to layer order or color mapping
 * should be made in both functions.
 */
internal fun verticalFrontDrawable(context: Context, uiResources: UIResources): Drawable {
    val coverColor =
        uiResources.get(context, PASSPORT_COLOR)
    val symbolColor =
        uiResources.get(context, PASSPORT_SYMBOL_COLOR)
    val innerPageColor =
        uiResources.get(context, PASSPORT_INNER_PAGE_COLOR)
    val r = context.resources
    val dCom = CompositeDrawable()
    dCom.addDrawable(getTintedDrawable(r, R.drawable.readid_svg_passport_front_sideview_vertical_inside_only, innerPageColor))
    dCom.addDrawable(getTintedDrawable(r, R.drawable.readid_svg_passport_front_sideview_vertical_outside_only, coverColor))
    dCom.addDrawable(getTintedDrawable(r, R.drawable.readid_svg_passport_front_sideview_vertical_outside_ornaments, symbolColor))
    return dCom
}

/**
 * The open horizontal side view shares the two-layer recipe in compositeOf with its vertical
 * counterpart.
 */
internal fun openDrawable(context: Context, uiResources: UIResources): Drawable {
    return compositeOf(
        context,
        uiResources,
        R.drawable.readid_svg_passport_open_sideview_background,
        R.drawable.readid_svg_passport_open_sideview_content
    )
}

/**
 * Same as openDrawable but with the vertical background and content resources.
 */
internal fun openVerticalDrawable(context: Context, uiResources: UIResources): Drawable {
    return compositeOf(
        context,
        uiResources,
        R.drawable.readid_svg_passport_open_sideview_vertical_background,
        R.drawable.readid_svg_passport_open_sideview_vertical_content
    )
}

/**
 * Takes a background and a content drawable resource. The background is tinted with the inner page
 * color and the content with the page content color.
 */
private fun compositeOf(
    context: Context,
    res: UIResources,
    backgroundDrawableRes: Int,
    contentDrawableRes: Int
): Drawable {
    val innerPageColor =
        res.get(context, PASSPORT_INNER_PAGE_COLOR)
    val contentColor =
        res.get(context, PASSPORT_INNER_PAGE_CONTENT_COLOR)
    val dCom = CompositeDrawable()
    dCom.addDrawable(getTintedDrawable(context.resources, backgroundDrawableRes, innerPageColor))
    dCom.addDrawable(getTintedDrawable(context.resources, contentDrawableRes, contentColor))
    return dCom
}
