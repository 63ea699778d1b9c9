/*
 * Lists and loads device gallery images away from the main thread. A fixed pool of three daemon
 * threads runs MediaStore queries and bitmap decoding, and each asynchronous call posts its
 * outcome back to the main looper. queryRecentImages wraps listRecentImages, which returns up to
 * 60 image content URIs, newest first, with their date-added values. loadThumbnail turns a URI
 * string into a small bitmap, using the platform thumbnail API on Android Q and later and
 * decodeSampledBitmap before that. Exceptions are caught: the query reports them as a failed
 * Result, and a thumbnail failure becomes a null bitmap.
 */
package unnamed

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Size
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

object GalleryImageLoader {
    /**
     * Numbers pool threads so each gets a distinct name.
     */
    private val threadCounter = AtomicInteger()
    private val executor: ExecutorService = Executors.newFixedThreadPool(
        3,
        ThreadFactory { runnable ->
            Thread(
                runnable,
                "solraVexSDK-AI-Gallery-${threadCounter.incrementAndGet()}"
            ).apply {
                // Daemon threads do not keep the process alive on their own.
                isDaemon = true
            }
        }
    )

    /**
     * The callback always runs on the main thread; an exception from listRecentImages arrives as a
     * failed Result instead of escaping on the pool thread.
     */
    fun queryRecentImages(context: Context, onResult: (Result<ArrayList<AiGalleryImage>>) -> Unit) {
        executor.execute {
            runCatching { listRecentImages(context) }
                .also { result -> Handler(Looper.getMainLooper()).post { onResult(result) } }
        }
    }

    /**
     * Any exception while parsing the URI or loading the image yields null, and the callback still
     * runs on the main thread.
     */
    fun loadThumbnail(uriValue: String, context: Context, onResult: (Bitmap?) -> Unit) {
        executor.execute {
            runCatching {
                val uri = Uri.parse(uriValue)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Requests a 180 by 180 thumbnail, an API available from Android Q.
                    context.contentResolver.loadThumbnail(uri, Size(180, 180), null)
                } else {
                    // Older releases decode a downsampled copy themselves, which can also return
                    // null.
                    decodeSampledBitmap(context, uri)
                }
            }.getOrNull().also { bitmap -> Handler(Looper.getMainLooper()).post { onResult(bitmap) } }
        }
    }

    /**
     * Runs synchronously on the calling thread; queryRecentImages is the path that moves it onto
     * the pool.
     */
    fun listRecentImages(context: Context): ArrayList<AiGalleryImage> {
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later, VOLUME_EXTERNAL covers all external storage volumes.
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED)
        // Capacity matches the 60-item cap enforced in the loop.
        val images = ArrayList<AiGalleryImage>(60)
        val sortNewestFirst = "${MediaStore.Images.Media.DATE_ADDED} DESC"
        // A null cursor skips the block, so an empty list is returned.
        context.contentResolver.query(
            collection,
            projection,
            null,
            null,
            sortNewestFirst
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
            // The sort order makes these the 60 newest rows; any further rows are ignored.
            while (cursor.moveToNext() && images.size < 60) {
                // The item URI is built from the same collection that was queried, so it addresses
                // that row.
                val uri = ContentUris.withAppendedId(collection, cursor.getLong(idColumn))
                images.add(AiGalleryImage(uri.toString(), cursor.getLong(dateColumn)))
            }
        }
        return images
    }

    fun decodeSampledBitmap(context: Context, uri: Uri): Bitmap? {
        val resolver = context.contentResolver
        // The first pass reads only the dimensions and allocates no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The stream is opened twice because the bounds pass consumes the first one.
        val boundsInput = resolver.openInputStream(uri) ?: return null
        boundsInput.use { input -> BitmapFactory.decodeStream(input, null, bounds) }
        // Non-positive dimensions mean the data could not be decoded, so null is returned.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        // Halve the sample size until both sides fit within 360 px.
        var sample = 1
        // The sample grows by powers of two, e.g. 4000 by 3000 tries 1, 2, 4, 8 and stops at 16,
        // giving 250 by 187.
        while (bounds.outWidth / sample > 360 || bounds.outHeight / sample > 360) sample *= 2
        return resolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(
                input,
                null,
                BitmapFactory.Options().apply {
                    inSampleSize = sample
                    // RGB_565 uses two bytes per pixel and has no alpha.
                    inPreferredConfig = Bitmap.Config.RGB_565
                }
            )
        }
    }
}
