package com.pelmelin.core.resultpage.model

import android.graphics.Bitmap
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor

/**
 * A row of a result page; ResultPageAdapter picks the row's view by the item's exact class.
 */
open class ResultPageItem

class ResultPageSectionHeader(
    val uiResources: UIResources,
    @StringRes val headerIdRes: Int,
    val headerTextColor: ReadIDColor? = null
) : ResultPageItem()

/**
 * A label with its value, given as text or as a string id. The label takes labelFormatArg as its
 * format argument; reason, when set, explains the value below it. isSpaced puts space above a row
 * that follows another label row.
 */
class ResultPageLabelText(
    val uiResources: UIResources,
    @StringRes val labelId: Int,
    val value: String? = null,
    @StringRes val valueResId: Int = 0,
    val color: ReadIDColor? = null,
    @StringRes val reason: Int = 0,
    val labelFormatArg: Int? = null,
    val isSpaced: Boolean = false,
    val showDivider: Boolean = false
) : ResultPageItem()

class ResultPageText(val uiResources: UIResources, @StringRes val textId: Int) : ResultPageItem()

/**
 * An image row; tapping it shows the image on its own screen, moved there as a shared element.
 */
class ResultPageImage(
    val image: Bitmap,
    @DimenRes val imageWidthRes: Int,
    @StringRes val contentDescriptionRes: Int,
    val sharedElementTransitionName: String,
    val globalTransitionId: String
) : ResultPageItem()

class ResultPageMrzText(val uiResources: UIResources, val text: String, val showDivider: Boolean) : ResultPageItem()

class ResultPageDrivingLicenceHeader(val uiResources: UIResources) : ResultPageItem()

class ResultPageDrivingLicenceCategory(
    val uiResources: UIResources,
    @DrawableRes val icon: Int,
    val categoryName: String?,
    val dateOfIssuance: String?,
    val dateOfExpiry: String?,
    val isLast: Boolean
) : ResultPageItem()
