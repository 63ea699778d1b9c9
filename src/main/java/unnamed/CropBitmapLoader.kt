package unnamed

import android.content.Context
import android.net.Uri
import com.solravex.imemodule.libs.cropper.CropImageView
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

internal class CropBitmapLoader(
    val context: Context,
    cropImageView: CropImageView,
    val uri: Uri
) : CoroutineScope{

    /**
     * A weak reference keeps this loader from holding the view in memory.
     */
    private val cropImageViewRef = WeakReference(cropImageView)

    val reqWidth: Int
    val reqHeight: Int

    init {
        val displayMetrics = cropImageView.resources.displayMetrics
        // Dense screens get a smaller request: 1080 px at density 3.0 asks for 360.
        val maxSize = displayMetrics.density.let {
            if(it > 1) 1.0 / it else 1.0
        }
        reqWidth = (displayMetrics.widthPixels * maxSize).toInt()
        reqHeight = (displayMetrics.heightPixels * maxSize).toInt()
    }

    private var job: Job = Job()
    /**
     * Work runs on the main thread, and cancelling job cancels its children.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


}
