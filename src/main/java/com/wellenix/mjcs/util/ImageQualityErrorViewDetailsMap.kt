package com.wellenix.mjcs.util

import androidx.annotation.StringRes
import com.wellenix.mjcs.R
import com.wellenix.mjcs.performer.ImageQualityIssue

/** The texts an error view shows for a quality issue. */
data class ImageQualityErrorViewDetails(@StringRes val titleRes: Int, @StringRes val descriptionRes: Int)

/** Maps each quality issue to the texts of its error view. */
object ImageQualityErrorViewDetailsMap {
    private val details = mapOf(
        ImageQualityIssue.BLUR to ImageQualityErrorViewDetails(R.string.MJCS_quality_blur_title, R.string.MJCS_quality_blur_description),
        ImageQualityIssue.GLARE to ImageQualityErrorViewDetails(R.string.MJCS_quality_glare_title, R.string.MJCS_quality_glare_description),
        ImageQualityIssue.LOW_RESOLUTION to ImageQualityErrorViewDetails(R.string.MJCS_quality_resolution_title, R.string.MJCS_quality_resolution_description),
        ImageQualityIssue.BOUNDARY to ImageQualityErrorViewDetails(R.string.MJCS_quality_boundary_title, R.string.MJCS_quality_boundary_description),
    )

    fun getDetails(issue: ImageQualityIssue): ImageQualityErrorViewDetails? = details[issue]
}
