package com.wellenix.mjcs.util

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.wellenix.cameracontroller.CameraFacing
import com.wellenix.cameracontroller.CameraTemplate
import com.wellenix.cameracontroller.PhotoSize

/**
 * What a capture screen captures and how: the camera and template, whether preview frames are
 * checked (smart capture) and which quality checks run, and the screen's popup and buttons.
 * The [Factory] makes the standard ones.
 */
class ScannerType(
    val type: Type,
    val isFrameProcessing: Boolean,
    val qualityCheckConfig: QualityCheckConfig,
    val cameraFacing: CameraFacing,
    val template: CameraTemplate,
    val photoSize: PhotoSize,
    @StringRes val popupMessage: Int,
    var popupMessageString: String = "",
    var popupDuration: Long = 0,
    var captureButtonShowDelay: Long = 0,
    var isInfoButtonVisible: Boolean = true,
    var isSwitchButtonVisible: Boolean = false,
    val rotation: Int = 0,
    val maxEdgeLength: Int = photoSize.longestEdge,
) : Parcelable {

    enum class Type { FRONT, BACK, PROOF_OF_ADDRESS, SELFIE }

    object Factory {
        /** A document side with smart capture and every quality check. */
        fun getFrontScanner(@StringRes popupMessage: Int) = ScannerType(
            Type.FRONT, true, QualityCheckConfig(enableBlur = true, enableGlare = true, enableDistance = true, enableBoundary = true),
            CameraFacing.BACK, CameraTemplate.ID, PhotoSize.LARGE, popupMessage,
        )

        /** A proof of address page, captured with the button and checked for blur, glare and edges. */
        fun getProofOfAddressScanner(@StringRes popupMessage: Int) = ScannerType(
            Type.PROOF_OF_ADDRESS, false, QualityCheckConfig(enableBlur = true, enableGlare = true, enableDistance = false, enableBoundary = true),
            CameraFacing.BACK, CameraTemplate.A4, PhotoSize.LARGE, popupMessage,
        )

        /** A selfie from the front camera, with no document checks. */
        fun getSelfieScanner(@StringRes popupMessage: Int) = ScannerType(
            Type.SELFIE, false, QualityCheckConfig(enableBlur = false, enableGlare = false, enableDistance = false, enableBoundary = false),
            CameraFacing.FRONT, CameraTemplate.FACE, PhotoSize.MEDIUM, popupMessage, isSwitchButtonVisible = true,
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeInt(if (isFrameProcessing) 1 else 0)
        qualityCheckConfig.writeTo(parcel)
        parcel.writeString(cameraFacing.name)
        parcel.writeString(template.name)
        parcel.writeString(photoSize.name)
        parcel.writeInt(popupMessage)
        parcel.writeString(popupMessageString)
        parcel.writeLong(popupDuration)
        parcel.writeLong(captureButtonShowDelay)
        parcel.writeInt(if (isInfoButtonVisible) 1 else 0)
        parcel.writeInt(if (isSwitchButtonVisible) 1 else 0)
        parcel.writeInt(rotation)
        parcel.writeInt(maxEdgeLength)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScannerType> {
            override fun createFromParcel(parcel: Parcel) = ScannerType(
                Type.valueOf(parcel.readString()!!), parcel.readInt() == 1, QualityCheckConfig.readFrom(parcel),
                CameraFacing.valueOf(parcel.readString()!!), CameraTemplate.valueOf(parcel.readString()!!),
                PhotoSize.valueOf(parcel.readString()!!), parcel.readInt(), parcel.readString()!!, parcel.readLong(),
                parcel.readLong(), parcel.readInt() == 1, parcel.readInt() == 1, parcel.readInt(), parcel.readInt(),
            )

            override fun newArray(size: Int) = arrayOfNulls<ScannerType>(size)
        }
    }
}

/**
 * Which quality checks a scanner runs, and how long a quality error stays shown.
 */
data class QualityCheckConfig(
    val enableBlur: Boolean,
    val enableGlare: Boolean,
    /** The document must be big enough in the picture (camera close enough). */
    val enableDistance: Boolean,
    /** The document's edges must be found; the image is cropped to them. */
    val enableBoundary: Boolean,
    val errorDisplayPeriodMilliseconds: Long = 2000L,
) {
    fun writeTo(parcel: Parcel) {
        for (flag in listOf(enableBlur, enableGlare, enableDistance, enableBoundary)) parcel.writeInt(if (flag) 1 else 0)
        parcel.writeLong(errorDisplayPeriodMilliseconds)
    }

    companion object {
        fun readFrom(parcel: Parcel) = QualityCheckConfig(
            parcel.readInt() == 1, parcel.readInt() == 1, parcel.readInt() == 1, parcel.readInt() == 1, parcel.readLong(),
        )
    }
}
