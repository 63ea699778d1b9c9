/*
 * Saves one bitmap using the session's context, format, quality and folder. The resulting
 * SavedImage, carrying the returned uri and the target id, is then handed to deliverResult on the
 * main thread.
 */
package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BitmapSaveJob(
    private val session: ImageSaveSession,
    private val bitmap: Bitmap,
    private val target: ImageSaveTarget,
) {
    /**
     * The save runs on the caller's dispatcher, and only delivery switches to Dispatchers.Main.
     */
    suspend fun execute() {
        val uri = ImageStore.saveToUri(
            session.context,
            bitmap,
            session.format,
            session.quality,
            session.folder
        )
        val result = SavedImage(bitmap, uri, null, target.id)
        withContext(Dispatchers.Main) {
            deliverResult(session, result)
        }
    }
}
