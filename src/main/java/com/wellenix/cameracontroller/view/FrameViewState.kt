package com.wellenix.cameracontroller.view

/** The state the camera frame shows: plain, a quality error, or a good capture. */
enum class FrameViewState { DEFAULT, ERROR, SUCCESS }
