package com.wellenix.mjcs.performer

/** A quality check that an image failed. */
enum class ImageQualityIssue { BLUR, GLARE, LOW_RESOLUTION, BOUNDARY }
