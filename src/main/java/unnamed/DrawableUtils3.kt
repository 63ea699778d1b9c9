/*
 * Provides small view helpers: a downsampled bitmap decode capped near 120 px, a dp-to-pixel
 * conversion, and rounded ripple backgrounds whose mask shares the content's corner radius.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable

/**
 * Decodes in two passes, and the first reads only the dimensions. A missing or unreadable file
 * leaves them non-positive, so null is returned. Example: 1000×600 gives a sample size of 16
 * (1000/8=125 is still too wide, 1000/16=62), decoding to about 62×37 in 2-byte RGB_565 without
 * alpha.
 */
fun decodeSampledBitmap(path: String?): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        // Doubles the sample size until both sides fit within 120 px
        val sampleSize = generateSequence(1) { it * 2 }
            .first { bounds.outWidth / it <= 120 && bounds.outHeight / it <= 120 }
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inPreferredConfig = Bitmap.Config.RGB_565
        }
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Truncates rather than rounds: 5 dp at density 2.75 gives 13 px.
     */
    internal fun Context.dpToPx(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    internal fun createRippleDrawable(
        fillColor: Int,
        cornerRadius: Int,
        rippleColor: Int,
        strokeColor: Int? = null,
        strokeWidth: Int = 1
    ): RippleDrawable = RippleDrawable(
        ColorStateList.valueOf(rippleColor),
        createRoundedDrawable(fillColor, cornerRadius, strokeColor, strokeWidth),
        createRoundedDrawable(Color.WHITE, cornerRadius)
    )

    private fun createRoundedDrawable(
    fillColor: Int,
    cornerRadius: Int,
    strokeColor: Int? = null,
    strokeWidth: Int = 1
): GradientDrawable = GradientDrawable().apply {
        this.cornerRadius = cornerRadius.toFloat()
        setColor(fillColor)
        strokeColor?.let { setStroke(strokeWidth, it) }
    }
