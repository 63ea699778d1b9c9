/*
 * View binding over two crop views, where the first one doubles as the root view.
 */
package unnamed;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.solravex.imemodule.libs.cropper.CropImageView;

public final class CropImageBinding implements ViewBinding {
    public final CropImageView primaryCropView;

    public final CropImageView secondaryCropView;

    @Override
    public final View getRoot() {
        // Only the first view is returned as the root; the second is reachable solely through its
        // field.
        return this.primaryCropView;
    }

    public CropImageBinding(CropImageView primaryCropView, CropImageView secondaryCropView) {
        this.primaryCropView = primaryCropView;
        this.secondaryCropView = secondaryCropView;
    }
}
