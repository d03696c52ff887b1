package com.wellenix.cameracontroller

/** The camera a scanner opens with. */
enum class CameraFacing { BACK, FRONT }

/** The outline shown over the preview; ID and PASSPORT use the framed ID camera. */
enum class CameraTemplate { NONE, ID, PASSPORT, A4, FACE }

/** The longest edge, in pixels, a still is scaled down to. */
enum class PhotoSize(val longestEdge: Int) { SMALL(1280), MEDIUM(1920), LARGE(3264) }
