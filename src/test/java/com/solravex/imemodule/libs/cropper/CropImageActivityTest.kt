package com.solravex.imemodule.libs.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import com.solravex.imemodule.R
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.CropDecodeException
import unnamed.CropImageContractOptions

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropImageActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val contract = CropImageContract()

    /** A 1400 x 1000 PNG, red left of x = 400 and blue right of it: twice the screen, so it loads sampled by 2. */
    private fun picture(width: Int = 1400, height: Int = 1000): Bitmap {
        val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(image).apply {
            drawColor(Color.BLUE)
            drawRect(0f, 0f, 400f, 1000f, Paint().apply { color = Color.RED })
        }
        return image
    }

    private fun pickedImage(width: Int = 1400, height: Int = 1000): Uri {
        val file = File(context.cacheDir, "picked.png")
        file.outputStream().use { picture(width, height).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun start(uri: Uri?, options: CropImageOptions = CropImageOptions()): CropImageActivity {
        options.outputCompressFormat = Bitmap.CompressFormat.PNG
        val intent = contract.createIntent(context, CropImageContractOptions(uri, options))
        return Robolectric.buildActivity(CropImageActivity::class.java, intent).setup().get()
    }

    private fun idleUntil(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(5)
        }
        fail("timed out")
    }

    private fun loaded(activity: CropImageActivity): CropImageView {
        val view = activity.cropImageView!!
        idleUntil { view.wholeImageRect != null && view.width > 0 }
        return view
    }

    @Test
    fun croppingAPickedImageReturnsTheCroppedArea() {
        val uri = pickedImage()
        val activity = start(uri)
        val view = loaded(activity)
        assertEquals(2, view.loadedSampleSize)

        view.cropRect = Rect(100, 200, 700, 500)
        shadowOf(activity).clickMenuItem(R.id.crop_image_menu_crop)
        idleUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)!!
        assertEquals(uri, result.originalUri)
        assertEquals(Rect(100, 200, 700, 500), result.cropRect)
        assertEquals(Rect(0, 0, 1400, 1000), result.wholeImageRect)
        val cropped = BitmapFactory.decodeFile(result.croppedUri!!.path)
        assertEquals(600, cropped.width)
        assertEquals(300, cropped.height)
        assertEquals(Color.RED, cropped.getPixel(10, 150))
        assertEquals(Color.BLUE, cropped.getPixel(590, 150))
    }

    @Test
    fun autoCropTakesTheInitialWindowOnceTheImageIsLaidOut() {
        val options = CropImageOptions().apply {
            initialCropRect = Rect(0, 0, 200, 100)
            autoCrop = true
        }
        // A small picture decodes before the crop view is laid out.
        val activity = start(pickedImage(300, 200), options)
        idleUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)!!
        assertEquals(Rect(0, 0, 200, 100), result.cropRect)
        assertEquals(200, BitmapFactory.decodeFile(result.croppedUri!!.path).width)
    }

    @Test
    fun aRotatedImageIsCroppedTurned() {
        val activity = start(pickedImage())
        val view = loaded(activity)
        view.cropRect = Rect(100, 200, 700, 500)
        shadowOf(activity).clickMenuItem(R.id.ic_rotate_right_24)
        shadowOf(activity).clickMenuItem(R.id.crop_image_menu_crop)
        idleUntil { activity.isFinishing }

        val result = contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)!!
        assertEquals(90, result.rotation)
        assertEquals(Rect(100, 200, 700, 500), result.cropRect)
        val cropped = BitmapFactory.decodeFile(result.croppedUri!!.path)
        assertEquals(300, cropped.width)
        assertEquals(600, cropped.height)
        // Turned right, the image's left (red) is on top.
        assertEquals(Color.RED, cropped.getPixel(150, 10))
        assertEquals(Color.BLUE, cropped.getPixel(150, 590))
    }

    @Test
    fun withoutAnImageTheCameraTakesOne() {
        val activity = start(null, CropImageOptions().apply { imageSourceIncludeGallery = false })
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        @Suppress("DEPRECATION")
        val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera's part: it writes its picture through the cropper's FileProvider.
        context.contentResolver.openOutputStream(output)!!.use { picture().compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())

        assertEquals(Rect(0, 0, 1400, 1000), loaded(activity).wholeImageRect)
    }

    @Test
    fun withoutAnImageTheChooserOpensTheGallery() {
        val activity = start(null)
        val chooser = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        chooser.listView.performItemClick(null, 1, 1)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        assertEquals("image/*", started.intent.type)
        val picked = pickedImage()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))

        val view = loaded(activity)
        assertEquals(picked, view.imageUri)
    }

    @Test
    fun anImageThatDoesNotDecodeEndsWithTheError() {
        val file = File(context.cacheDir, "not_an_image.png").apply { writeText("text") }
        val activity = start(Uri.fromFile(file))
        idleUntil { activity.isFinishing }

        assertEquals(CropImageActivity.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(activity).resultCode)
        val result = contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)!!
        assertTrue(result.error is CropDecodeException)
    }

    @Test
    fun draggingResizesAndMovesTheWindowInsideTheImage() {
        val view = loaded(start(pickedImage()))
        val overlay = view.findViewById<CropOverlayView>(R.id.CropOverlayView)!!
        val whole = overlay.cropWindowRect

        // The bottom right corner, grabbed inside the window, follows the finger.
        drag(overlay, whole.right - 5, whole.bottom - 5, whole.right - 65, whole.bottom - 45)
        val resized = overlay.cropWindowRect
        assertEquals(whole.right - 60, resized.right, 0.01f)
        assertEquals(whole.bottom - 40, resized.bottom, 0.01f)
        assertEquals(whole.left, resized.left, 0.01f)

        // The centre moves the window, which stops at the image's edge.
        drag(overlay, resized.centerX(), resized.centerY(), resized.centerX() + 500, resized.centerY() + 500)
        val moved = overlay.cropWindowRect
        assertEquals(whole.right, moved.right, 0.01f)
        assertEquals(whole.bottom, moved.bottom, 0.01f)
        assertEquals(resized.width(), moved.width(), 0.01f)
    }

    private fun drag(view: CropOverlayView, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, x, y) in listOf(
            Triple(MotionEvent.ACTION_DOWN, fromX, fromY),
            Triple(MotionEvent.ACTION_MOVE, toX, toY),
            Triple(MotionEvent.ACTION_UP, toX, toY)
        )) {
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }
}
