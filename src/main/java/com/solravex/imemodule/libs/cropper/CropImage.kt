package com.solravex.imemodule.libs.cropper

import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import unnamed.CropResult
import unnamed.CropResultCreator

/**
 * A helper class to on image crop activity.
 */
class CropImage {

    /**
     * The result of on image crop.
     */
    open class ActivityResult
    /**
     * @param originalUri     the original uri of the image that was cropped
     * @param croppedUri      result cropped image uri
     * @param error           if error occurred during crop process this will be the exception
     * @param cropPoints      the points of the selected crop rectangle
     * @param wholeImageRect  the original bounds of the image that was cropped
     * @param rotation        the rotation used during the crop
     */
        (
        originalUri: Uri?, croppedUri: Uri?, error: Exception?, cropPoints: FloatArray?, wholeImageRect: Rect?,
        rotation: Int, cropRect: Rect?, sampleSize: Int
    ) : CropResult(
        originalUri,
        null,
        croppedUri,
        error,
        cropPoints!!,
        wholeImageRect,
        cropRect,
        rotation,
        sampleSize
    ), Parcelable {

        // This write order is the parcel format: originalUri, croppedUri, error, cropPoints,
        // wholeImageRect, cropRect, rotation, sampleSize. Readers must take the values in exactly
        // this sequence. error is written with Java serialization.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(this.originalUri, flags)
            dest.writeParcelable(this.croppedUri, flags)
            dest.writeSerializable(this.error)
            dest.writeFloatArray(this.cropPoints)
            dest.writeParcelable(this.wholeImageRect, flags)
            dest.writeParcelable(this.cropRect, flags)
            dest.writeInt(this.rotation)
            dest.writeInt(this.sampleSize)
        }

        // Zero because no file descriptors are written.
        override fun describeContents() = 0

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<ActivityResult> = CropResultCreator()
        }

        // Reads in the same order writeToParcel writes. cropPoints goes through !! in the primary
        // constructor, so a null float array in the parcel throws NullPointerException.
        constructor(parcel: Parcel) : this(parcel.readParcelable<Uri>(Uri::class.java.classLoader) as Uri?,
            parcel.readParcelable<Uri>(Uri::class.java.classLoader) as Uri?,
            parcel.readSerializable() as Exception?,
            parcel.createFloatArray(),
            parcel.readParcelable<Rect>(Rect::class.java.classLoader) as Rect?,
            cropRect = parcel.readParcelable<Rect>(Rect::class.java.classLoader) as Rect?,
            rotation = parcel.readInt(),
            sampleSize = parcel.readInt()
            ) {

        }
    }
}
