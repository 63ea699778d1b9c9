/*
 * Rebuilds CropImage.ActivityResult objects from a Parcel through its Parcel constructor, and
 * makes empty arrays of them.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.solravex.imemodule.libs.cropper.CropImage

internal class CropResultCreator : Parcelable.Creator<CropImage.ActivityResult> {
    override fun createFromParcel(`in`: Parcel): CropImage.ActivityResult {
        return CropImage.ActivityResult(`in`)
    }

    override fun newArray(size: Int): Array<CropImage.ActivityResult?> {
        return arrayOfNulls(size)
    }
}
