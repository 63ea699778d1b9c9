package com.solravex.imemodule.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import android.view.Surface
import java.nio.ByteBuffer
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowImageReader

/**
 * The device's part of a screen capture in a run, given through Robolectric shadows: the system
 * hands out a MediaProjection for a granted consent, and its virtual display shows [frame] (the
 * host's screen) once, which the ImageReader's image then holds.
 */
object CaptureDevice {
    /** What the screen shows when the capture's virtual display is made. */
    @Volatile
    var frame: Bitmap? = null
}

@Implements(MediaProjectionManager::class)
class ShadowCaptureProjectionManager {
    @RealObject
    private lateinit var manager: MediaProjectionManager

    @Implementation
    fun getMediaProjection(resultCode: Int, resultData: Intent): MediaProjection? {
        if (resultCode != Activity.RESULT_OK) return null
        return MediaProjection::class.java
            .getConstructor(Context::class.java, IMediaProjection::class.java, DisplayManager::class.java)
            .newInstance(RuntimeEnvironment.getApplication(), null, null)
    }
}

@Implements(MediaProjection::class)
class ShadowCaptureProjection {
    @Implementation
    fun __constructor__(context: Context?, impl: IMediaProjection?, displayManager: DisplayManager?) {
    }

    @Implementation
    fun registerCallback(callback: MediaProjection.Callback, handler: Handler?) {
    }

    @Implementation
    fun stop() {
    }

    /** The display mirrors the screen: its one frame is drawn into the surface (the ImageReader's). */
    @Implementation
    fun createVirtualDisplay(
        name: String, width: Int, height: Int, dpi: Int, flags: Int, surface: Surface,
        callback: VirtualDisplay.Callback?, handler: Handler?,
    ): VirtualDisplay? {
        // The first frame arrives after the display is made, as the screen's next draw.
        Handler(Looper.getMainLooper()).post {
            val canvas: Canvas = surface.lockCanvas(null)
            CaptureDevice.frame?.let { canvas.drawBitmap(it, 0f, 0f, null) }
            surface.unlockCanvasAndPost(canvas)
        }
        return null
    }
}

/** The image of the capture's ImageReader: its one RGBA plane holds the frame, scaled to the reader. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class ShadowCaptureImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject
    private lateinit var image: Image

    @Implementation
    fun getPlanes(): Array<Image.Plane> {
        val width = image.width
        val height = image.height
        val frame = Bitmap.createScaledBitmap(
            CaptureDevice.frame ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), width, height, true,
        )
        val buffer = ByteBuffer.allocateDirect(width * height * 4)
        frame.copyPixelsToBuffer(buffer)
        buffer.rewind()
        val planeClass = Class.forName("android.media.ImageReader\$SurfaceImage\$SurfacePlane")
        val constructor = planeClass.declaredConstructors.first { it.parameterCount == 4 }
        constructor.isAccessible = true
        val plane = constructor.newInstance(image, width * 4, 4, buffer) as Image.Plane
        return arrayOf(plane)
    }
}
