package com.solravex.imemodule.libs.cropper

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * The settings of one crop, handed to [CropImageActivity] in its intent.
 */
class CropImageOptions() : Parcelable {
    /** Offer the gallery when the activity is started without an image. */
    var imageSourceIncludeGallery = true

    /** Offer the camera when the activity is started without an image. */
    var imageSourceIncludeCamera = true

    /** Keep the crop window at aspectRatioX : aspectRatioY. */
    var fixAspectRatio = false
    var aspectRatioX = 1
    var aspectRatioY = 1

    /** Crop window to start with, in the image's pixels. */
    var initialCropRect: Rect? = null

    /** Rotation to start with, in degrees; 0 or less leaves the image as loaded. */
    var initialRotation = -1

    /** Crop as soon as the image is loaded, without waiting for the user. */
    var autoCrop = false

    var outputCompressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    var outputCompressQuality = 90

    /** Largest size of the result; 0 keeps the cropped size. */
    var outputRequestWidth = 0
    var outputRequestHeight = 0

    /** Where the result is saved; null saves it in the cache folder. */
    var customOutputUri: Uri? = null

    constructor(parcel: Parcel) : this() {
        imageSourceIncludeGallery = parcel.readInt() != 0
        imageSourceIncludeCamera = parcel.readInt() != 0
        fixAspectRatio = parcel.readInt() != 0
        aspectRatioX = parcel.readInt()
        aspectRatioY = parcel.readInt()
        initialCropRect = parcel.readParcelable(Rect::class.java.classLoader)
        initialRotation = parcel.readInt()
        autoCrop = parcel.readInt() != 0
        outputCompressFormat = Bitmap.CompressFormat.valueOf(parcel.readString()!!)
        outputCompressQuality = parcel.readInt()
        outputRequestWidth = parcel.readInt()
        outputRequestHeight = parcel.readInt()
        customOutputUri = parcel.readParcelable(Uri::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (imageSourceIncludeGallery) 1 else 0)
        dest.writeInt(if (imageSourceIncludeCamera) 1 else 0)
        dest.writeInt(if (fixAspectRatio) 1 else 0)
        dest.writeInt(aspectRatioX)
        dest.writeInt(aspectRatioY)
        dest.writeParcelable(initialCropRect, flags)
        dest.writeInt(initialRotation)
        dest.writeInt(if (autoCrop) 1 else 0)
        dest.writeString(outputCompressFormat.name)
        dest.writeInt(outputCompressQuality)
        dest.writeInt(outputRequestWidth)
        dest.writeInt(outputRequestHeight)
        dest.writeParcelable(customOutputUri, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CropImageOptions> {
            override fun createFromParcel(parcel: Parcel) = CropImageOptions(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CropImageOptions>(size)
        }
    }
}
