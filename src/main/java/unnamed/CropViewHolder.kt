package unnamed

import com.solravex.imemodule.libs.cropper.CropImageView
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Scope of one crop of a [CropImageView]; the view is held weakly, so a closed view is not kept
 * in memory by a running crop.
 */
class CropViewHolder(cropImageView: CropImageView) : CoroutineScope {
    val cropImageViewReference = WeakReference(cropImageView)

    private val job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
}
