package com.solravex.imemodule.libs.cropper

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.solravex.imemodule.R
import kotlinx.coroutines.Job
import unnamed.CropBitmapLoader
import unnamed.CropViewHolder
import unnamed.CropWindowAnimation
import unnamed.ImageRequest
import unnamed.start
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows an image fitted into the view, rotated and mirrored as asked, with the crop window over
 * it; crops the window's area of the image in the background.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val imageView: ImageView
    private val cropOverlayView: CropOverlayView
    private val progressBar: ProgressBar

    /** Maps the loaded bitmap's pixels to this view's, and back. */
    private val imageMatrix = Matrix()
    private val imageInverseMatrix = Matrix()

    /** The loaded bitmap's four corners in this view. */
    private val imagePoints = FloatArray(8)

    private var bitmap: Bitmap? = null
    private var degreesRotated = 0

    /** A crop window given before the view was laid out, in the image's pixels. */
    private var pendingCropRect: Rect? = null

    /** The shown image's uri. */
    var imageUri: Uri? = null
        private set

    /** The sampling the shown bitmap was loaded with: 2 means half the image's width and height. */
    var loadedSampleSize = 1
    var isFlippedHorizontally = false
    var isFlippedVertically = false

    /** The running load, null when none. */
    var loadingJob: Job? = null

    /** The running crop, null when none. */
    var croppingJob: Job? = null

    /** Told when a load ends. */
    var imageLoadListener: Activity? = null

    /** Told when a crop ends. */
    var cropCompleteListener: Activity? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true)
        imageView = findViewById<ImageView>(R.id.ImageView_image)!!
        imageView.scaleType = ImageView.ScaleType.MATRIX
        cropOverlayView = findViewById<CropOverlayView>(R.id.CropOverlayView)!!
        progressBar = findViewById<ProgressBar>(R.id.CropProgressBar)!!
    }

    /** Width divided by height that the window keeps; 0 or less resizes freely. */
    fun setAspectRatio(aspectRatio: Float) {
        cropOverlayView.aspectRatio = aspectRatio
        cropOverlayView.resetCropWindow()
    }

    /** Loads the image at [uri] in the background; [CropBitmapLoader] hands it to [setBitmap]. */
    fun setImageUriAsync(uri: Uri) {
        loadingJob?.cancel()
        loadingJob = CropBitmapLoader(context, this, uri).start()
        refreshProgressBar()
    }

    fun setBitmap(bitmap: Bitmap?, imageResource: Int, imageUri: Uri?, degreesRotated: Int, loadSampleSize: Int) {
        this.bitmap = bitmap
        imageView.setImageBitmap(bitmap)
        if (bitmap == null && imageResource != 0) imageView.setImageResource(imageResource)
        this.imageUri = imageUri
        this.degreesRotated = degreesRotated
        loadedSampleSize = loadSampleSize
        applyImageMatrix()
        cropOverlayView.resetCropWindow()
    }

    fun refreshProgressBar() {
        progressBar.visibility = if (loadingJob != null || croppingJob != null) VISIBLE else INVISIBLE
    }

    /** The whole image in its own pixels; null before an image is loaded. */
    val wholeImageRect: Rect?
        get() = bitmap?.let { Rect(0, 0, it.width * loadedSampleSize, it.height * loadedSampleSize) }

    /** The window's corners (x,y pairs, clockwise from top left) in the image's pixels. */
    val cropPoints: FloatArray
        get() {
            if (bitmap == null) return FloatArray(8)
            val rect = cropOverlayView.cropWindowRect
            val points = floatArrayOf(rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom)
            imageInverseMatrix.mapPoints(points)
            for (i in points.indices) points[i] *= loadedSampleSize.toFloat()
            return points
        }

    /** The window in the image's pixels; null before an image is loaded. */
    var cropRect: Rect?
        get() {
            val whole = wholeImageRect ?: return null
            val points = cropPoints
            val rect = Rect(
                min(min(points[0], points[2]), min(points[4], points[6])).roundToInt(),
                min(min(points[1], points[3]), min(points[5], points[7])).roundToInt(),
                max(max(points[0], points[2]), max(points[4], points[6])).roundToInt(),
                max(max(points[1], points[3]), max(points[5], points[7])).roundToInt()
            )
            rect.intersect(whole)
            return rect
        }
        set(rect) {
            if (rect == null || bitmap == null) return
            if (width == 0 || height == 0) {
                pendingCropRect = Rect(rect)
                return
            }
            val window = RectF(rect)
            window.set(
                window.left / loadedSampleSize, window.top / loadedSampleSize,
                window.right / loadedSampleSize, window.bottom / loadedSampleSize
            )
            imageMatrix.mapRect(window)
            cropOverlayView.cropWindowRect = window
            cropOverlayView.invalidate()
        }

    var rotatedDegrees: Int
        get() = degreesRotated
        set(degrees) {
            if (degrees != degreesRotated) rotateImage(degrees - degreesRotated)
        }

    /** Turns the image by [degrees] (a multiple of 90); the window keeps its part of the image. */
    fun rotateImage(degrees: Int) = changeImage { degreesRotated = ((degreesRotated + degrees) % 360 + 360) % 360 }

    fun flipImageHorizontally() = changeImage { isFlippedHorizontally = !isFlippedHorizontally }

    fun flipImageVertically() = changeImage { isFlippedVertically = !isFlippedVertically }

    /**
     * Crops the window's area in the background: from the file when the shown bitmap is sampled
     * down, else from the shown bitmap. The result reaches [cropCompleteListener].
     */
    fun croppedImageAsync(
        saveCompressFormat: Bitmap.CompressFormat, saveCompressQuality: Int,
        reqWidth: Int, reqHeight: Int, customOutputUri: Uri?
    ) {
        val shown = bitmap ?: return
        val whole = wholeImageRect ?: return
        val rect = cropRect ?: return
        val uri = imageUri
        val fromUri = uri != null && loadedSampleSize > 1
        croppingJob?.cancel()
        val holder = CropViewHolder(this)
        croppingJob = holder.start(
            ImageRequest(
                holder, context, if (fromUri) uri else null, if (fromUri) null else shown,
                rect.width(), rect.height(), rect.left, rect.top, whole.width(), reqWidth, reqHeight,
                if (isFlippedHorizontally) -1f else 1f, if (isFlippedVertically) -1f else 1f, degreesRotated,
                saveCompressQuality, saveCompressFormat, customOutputUri
            )
        )
        refreshProgressBar()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (bitmap == null) return
        applyImageMatrix()
        cropOverlayView.resetCropWindow()
        pendingCropRect?.let {
            pendingCropRect = null
            cropRect = it
        }
    }

    /** Applies [change] to the rotation or mirroring, keeping and animating the window's part of the image. */
    private fun changeImage(change: () -> Unit) {
        if (bitmap == null) {
            change()
            return
        }
        val window = cropOverlayView.cropWindowRect
        val corners = floatArrayOf(window.left, window.top, window.right, window.bottom)
        imageInverseMatrix.mapPoints(corners)
        val animation = CropWindowAnimation(imageView, cropOverlayView)
        animation.setStartState(imagePoints, imageMatrix)
        change()
        applyImageMatrix()
        imageMatrix.mapPoints(corners)
        cropOverlayView.cropWindowRect = RectF(
            min(corners[0], corners[2]), min(corners[1], corners[3]),
            max(corners[0], corners[2]), max(corners[1], corners[3])
        )
        animation.setEndState(imagePoints, imageMatrix)
        imageView.startAnimation(animation)
    }

    /** Fits the bitmap, mirrored then rotated, into the view's centre. */
    private fun applyImageMatrix() {
        val shown = bitmap ?: return
        if (width == 0 || height == 0) return
        imageMatrix.reset()
        imageMatrix.postTranslate(-shown.width / 2f, -shown.height / 2f)
        imageMatrix.postScale(if (isFlippedHorizontally) -1f else 1f, if (isFlippedVertically) -1f else 1f)
        imageMatrix.postRotate(degreesRotated.toFloat())
        val turned = RectF(0f, 0f, shown.width.toFloat(), shown.height.toFloat())
        imageMatrix.mapRect(turned)
        val scale = min(width / turned.width(), height / turned.height())
        imageMatrix.postScale(scale, scale)
        imageMatrix.postTranslate(width / 2f, height / 2f)
        imageMatrix.invert(imageInverseMatrix)
        val points = floatArrayOf(
            0f, 0f, shown.width.toFloat(), 0f,
            shown.width.toFloat(), shown.height.toFloat(), 0f, shown.height.toFloat()
        )
        imageMatrix.mapPoints(points)
        System.arraycopy(points, 0, imagePoints, 0, 8)
        imageView.imageMatrix = imageMatrix
        cropOverlayView.setBounds(imagePoints, width, height)
        cropOverlayView.setImageScale(loadedSampleSize / scale, loadedSampleSize / scale)
    }
}
