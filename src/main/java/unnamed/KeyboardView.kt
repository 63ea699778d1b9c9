/*
 * Renders a soft keyboard layout into a cached off-screen bitmap and blits that bitmap on every
 * draw. Theme and key settings are loaded when the keyboard or theme is set. A missing bitmap,
 * mDrawPending or needsRedraw makes onDraw repaint through onKeyPressed, which repaints every key
 * in the dirty rect, or only one key when the dirty clip lies inside it. drawKey paints each key's
 * background, top legend, icon or main label, and bottom mnemonic with one shared Paint. Size
 * changes and detaching drop the bitmap, so the next onDraw rebuilds it.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils

import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager

import kotlin.math.max
import kotlin.math.min

/**
 * softKeyboard or setTheme must be called before any key is drawn, because mActiveTheme is
 * lateinit and drawKey reads it.
 */
open class KeyboardView(context: Context, var viewportMetrics: ViewportMetrics?) : BaseKeyboardView(context) {
    /**
     * When true, key backgrounds are filled by key code; when false, only enabled and accent keys
     * get a background.
     */
    var colorByAction: Boolean = false

    lateinit var mActiveTheme: Theme

    var cornerRadius: Int = 0

    /**
     * Makes onKeyPressed recheck the bitmap size and mark the view dirty before repainting; it is
     * cleared once handled.
     */
    var needsRedraw: Boolean = false

    /**
     * Off-screen image of the whole keyboard; null means it must be rebuilt at the current view
     * size.
     */
    var cachedBitmap: Bitmap? = null
    var cacheCanvas: Canvas? = null

    /**
     * Refreshed from the KeyboardLayout singleton on every repaint: labelSize comes from
     * topBarPadding for main labels, and smallLabelSize from topBarMargin for legends and
     * mnemonics.
     */
    var labelSize: Int = 0
    var smallLabelSize: Int = 0

    private val paint: Paint = Paint().apply {
        isAntiAlias = true
    }
    private val fontMetrics: Paint.FontMetricsInt
    /**
     * Label preferences are read once at construction, so a live view does not pick up later
     * changes.
     */
    private val boldLabels: Boolean = ThemeManager.labelSettings().boldLabelPref().value

    private val showTopLabels: Boolean = ThemeManager.labelSettings().topLabelPref().value

    private val showBottomLabels: Boolean = ThemeManager.labelSettings().bottomLabelPref().value

    init {
        fontMetrics = paint.fontMetricsInt
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A pending or forced redraw, or a missing bitmap, triggers a repaint of every key first.
        // onKeyPressed creates the bitmap before anything else, so it is set by the drawBitmap
        // call.
        if (mDrawPending || cachedBitmap == null || needsRedraw) {
            onKeyPressed(null)
        }
        canvas.drawBitmap(cachedBitmap!!, 0f, 0f, null)
    }

    override var softKeyboard: KeyRowLayout
        get() = super.softKeyboard
        set(softSkb) {
        // Reloads key color mode, corner radius and theme from ThemeManager, and sets needsRedraw
        // so the next draw rechecks the bitmap.
        super.softKeyboard = softSkb
        colorByAction = ThemeManager.settings.keyColorByAction.value
        cornerRadius = ThemeManager.settings.keyCornerRadius.value
        mActiveTheme = ThemeManager.currentTheme()
        paint.color = mActiveTheme.keyTextColor()
        needsRedraw = true
        requestLayout()
        markDirty()
        }

    /**
     * Applies the given theme with settings from ThemeManager; unlike the softKeyboard setter, it
     * leaves needsRedraw as it is.
     */
    open fun setTheme(theme: Theme) {
        colorByAction = ThemeManager.settings.keyColorByAction.value
        cornerRadius = ThemeManager.settings.keyCornerRadius.value
        mActiveTheme = theme
        paint.color = mActiveTheme.keyTextColor()
        requestLayout()
        markDirty()
    }

    /**
     * Size comes from the viewport's safe area when viewportMetrics is set, and otherwise from the
     * shared KeyboardLayout, which is created on first use; padding is added around either.
     * Without a keyboard the view measures 0 by 0.
     */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth: Int
        val measuredHeight: Int
        if (mSoftKeyboard != null) {
            val keyboardWidth = viewportMetrics?.safeWidthPx
                ?: (KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).keyboardWidth
            measuredWidth = paddingLeft + keyboardWidth + paddingRight
            val keyboardHeight = viewportMetrics?.safeHeightPx
                ?: (KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).toolbarHeight
            measuredHeight = paddingTop + keyboardHeight + paddingBottom
        } else {
            measuredWidth = 0
            measuredHeight = 0
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Dropping the bitmap makes the next onDraw allocate one that matches the new size.
        cachedBitmap = null
    }

    /**
     * Repaints the cached bitmap inside mDirtyRect. A null key repaints every key there, while a
     * key whose bounds contain the whole clip repaints only itself. The method ends by clearing
     * mDrawPending and mDirtyRect.
     */
    final override fun onKeyPressed(key: KeyItem?) {
        val bitmap = cachedBitmap
        if (bitmap == null || needsRedraw) {
            // A bitmap is reused only while its size still matches the view. Sizes are raised to
            // at least 1 because Bitmap.createBitmap rejects a zero width or height, as before the
            // first layout.
            if (bitmap == null || bitmap.width != width || bitmap.height != height) {
                cachedBitmap = Bitmap.createBitmap(
                    max(1.0, width.toDouble()).toInt(),
                    max(1.0, height.toDouble()).toInt(),
                    Bitmap.Config.ARGB_8888,
                )
                cacheCanvas = Canvas(cachedBitmap!!)
            }
            markDirty()
            needsRedraw = false
        }
        // Without a layout nothing is drawn, and mDrawPending and mDirtyRect stay as they are.
        val layout = mSoftKeyboard ?: return
        val gridCanvas = cacheCanvas!!
        // Saving here and restoring in finally keeps the dirty-rect clip from narrowing later
        // repaints, even if drawing throws.
        val checkpoint = gridCanvas.save()
        try {
            cacheCanvas?.clipRect(mDirtyRect)
            val clipBounds = Rect()
            // When the dirty area lies within the given key, only that key is redrawn
            val clipInsideKey = key?.let {
                // spanX and spanY act as the key's left and right edges, and gridRow and
                // gridColumn as its top and bottom, just as in drawKey's bounds.
                cacheCanvas!!.getClipBounds(clipBounds) &&
                    it.spanX <= clipBounds.left &&
                    it.gridRow <= clipBounds.top &&
                    it.spanY >= clipBounds.right &&
                    it.gridColumn >= clipBounds.bottom
            } ?: false
            // Only the clipped area is cleared to transparent, so keys outside it keep their
            // earlier pixels.
            cacheCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val keyboardLayout = KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
            labelSize = keyboardLayout.topBarPadding
            smallLabelSize = keyboardLayout.topBarMargin
            val layoutWidth = layout.width
            val layoutHeight = layout.height
            // Keys are drawn row by row in list order, so later keys paint over earlier ones where
            // they overlap.
            layout.keyRows.forEach { row ->
                row.forEach { currentKey ->
                    if (!clipInsideKey || key === currentKey) {
                        cacheCanvas?.let { canvas -> drawKey(canvas, currentKey, layoutWidth, layoutHeight) }
                    }
                }
            }
        } finally {
            gridCanvas.restoreToCount(checkpoint)
        }
        mDrawPending = false
        mDirtyRect.setEmpty()
    }

    /**
     * The two size arguments serve as horizontal and vertical insets of the key background on each
     * side.
     */
    fun drawKey(canvas: Canvas, key: KeyItem, keyboardWidth: Int, keyboardHeight: Int) {
        val keyEnabled = key.enabled
        val codePoint = key.code
        val scale = key.scale
        val keyEncoding = key.label
        val legend = key.labelSmall
        val mnemonic = key.keyMnemonic
        val drawable = key.getDrawable()
        // rowHeight is a quarter of the key's height; for a key 80 px tall it is 20, which places
        // the legend and mnemonic baselines.
        val rowHeight = (key.gridColumn - key.gridRow) / 4.0f
        // While the service is in AI expert editing, only code 28 is highlighted and aiAccent
        // follows it; otherwise aiAccent marks code 66.
        val highlighted = mService?.isAiExpertEditing() == true && key.code == 28
        val aiAccent = if (mService?.isAiExpertEditing() == true) highlighted else key.code == 66

        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = cornerRadius.toFloat()
        shape.setBounds(
            key.spanX + keyboardWidth,
            key.gridRow + keyboardHeight,
            key.spanY - keyboardWidth,
            key.gridColumn - keyboardHeight,
        )
        // Enabled keys, and code -18 while the service has a selection, take the pressed color and
        // skip the other branches.
        if (keyEnabled || (mService?.hasSelection() == true && codePoint == -18)) {
            shape.setColor(mActiveTheme.keyPressedColor())
            shape.draw(canvas)
        } else if (colorByAction) {
            shape.setColor(
                when (codePoint) {
                    28 -> if (highlighted) mActiveTheme.accentColor() else mActiveTheme.keyBackgroundColor()
                    66 -> if (aiAccent) mActiveTheme.accentColor() else mActiveTheme.functionKeyColor()
                    62 -> mActiveTheme.functionKeyColor()
                    else -> mActiveTheme.keyBackgroundColor()
                },
            )
            shape.draw(canvas)
        } else if (aiAccent) {
            shape.setColor(mActiveTheme.accentColor())
            shape.shape = GradientDrawable.OVAL
            val span = key.spanY - key.spanX - keyboardWidth * 2
            val rowSpan = key.gridColumn - key.gridRow - keyboardHeight * 2
            val size = min(span, rowSpan) * 2 / 3

            val leftInset = keyboardWidth + (span - size) / 2
            val topInset = keyboardHeight + (rowSpan - size) / 2
            shape.setBounds(
                key.spanX + leftInset,
                key.gridRow + topInset,
                key.spanY - leftInset,
                key.gridColumn - topInset,
            )
            shape.draw(canvas)
        }

        // In English mode the low 16 bits of the current mode pick the case: 16416 always
        // lowercases, 16417 lowercases unless caps is on, and other modes keep the label
        // unchanged.
        val displayText = if (mService != null && ImeModes.isEnglishMode()) {
            when (ImeModes.currentMode and 0xffff) {
                16416 -> keyEncoding.lowercase()
                16417 -> if (!CandidateManager.isCapsOn()) {
                    keyEncoding.lowercase()
                } else {
                    keyEncoding
                }
                else -> keyEncoding
            }
        } else {
            keyEncoding
        }

        val textColor = if (highlighted) mActiveTheme.accentTextColor() else mActiveTheme.keyTextColor()

        // The top legend's baseline sits one rowHeight below the key top, drawn at the small size
        // and enlarged by SmallLabelScale for codes 7 to 16 and 29 to 54.
        if (showTopLabels && !TextUtils.isEmpty(legend)) {
            paint.color = textColor
            paint.typeface = Typeface.DEFAULT
            paint.textSize = smallLabelSize.toFloat() *
                if (codePoint in 7..16 || codePoint in 29..54) SmallLabelScale else 1.0f
            val textWidth = paint.measureText(legend)
            val drawX = key.spanX.toFloat() + (key.spanY.toFloat() - key.spanX.toFloat() - textWidth) / 2.0f
            val drawY = key.gridRow.toFloat() + rowHeight
            canvas.drawText(legend, drawX, drawY, paint)
        }

        if (drawable != null) {
            // A 256 px icon in a 100 by 80 key halves to 128 and then 64, leaving 36 and 16 px
            // spare, so it is inset by 18 and 8. An odd spare puts the extra pixel on the right or
            // bottom.
            var iconWidth = drawable.intrinsicWidth
            var iconHeight = drawable.intrinsicHeight
            // Halve the icon size until it fits inside the key
            while (true) {
                if (key.spanY - key.spanX >= iconWidth &&
                    key.gridColumn - key.gridRow >= iconHeight
                ) {
                    break
                }
                iconWidth /= 2
                iconHeight /= 2
            }
            val extraWidth = key.spanY - key.spanX - iconWidth
            val extraHeight = key.gridColumn - key.gridRow - iconHeight
            val startX = extraWidth / 2
            val startY = extraHeight / 2
            drawable.setTint(textColor)
            drawable.setBounds(
                key.spanX + startX,
                key.gridRow + startY,
                key.spanY - (extraWidth - startX),
                key.gridColumn - (extraHeight - startY),
            )
            drawable.draw(canvas)
        } else if (!TextUtils.isEmpty(displayText)) {
            paint.color = textColor
            if (boldLabels) {
                paint.typeface = Typeface.DEFAULT_BOLD
            }
            // Codes outside 7 to 16 and 29 to 54 use labelSize times scale. Inside those ranges
            // the factor depends on the code point count: 1.5 for one ASCII letter or digit, 1.32
            // for another single character, then 1.28, 1.22 and 1.16 for two, three or more. For
            // example, labelSize 20, scale 1 and label A give 30.
            paint.textSize = labelSize.toFloat() *
                when (if (codePoint !in 7..16 && codePoint !in 29..54) {
                    0
                } else {
                    displayText.codePointCount(0, displayText.length)
                }) {
                    0 -> 1.0f
                    1 -> if (displayText[0].isLetterOrDigit() && displayText[0].code < 128) {
                        EnLabelScale
                    } else {
                        NonAsciiLabelScale1
                    }
                    2 -> NonAsciiLabelScale2
                    3 -> NonAsciiLabelScale3
                    else -> NonAsciiLabelScale4
                } * scale
            val textWidth = paint.measureText(displayText)
            val drawX = key.spanX.toFloat() + (key.spanY.toFloat() - key.spanX.toFloat() - textWidth) / 2.0f
            // The baseline centres the label by the metrics of its own size.
            val labelMetrics = paint.fontMetrics
            val drawY = (key.gridRow + key.gridColumn) / 2.0f - (labelMetrics.ascent + labelMetrics.descent) / 2f
            canvas.drawText(displayText, drawX, drawY, paint)
        }

        if (showBottomLabels) {
            if (TextUtils.isEmpty(mnemonic)) {
                return
            }
            paint.color = textColor
            paint.typeface = Typeface.DEFAULT
            paint.textSize = smallLabelSize.toFloat()
            val textWidth = paint.measureText(mnemonic)
            val drawX = key.spanX.toFloat() + (key.spanY.toFloat() - key.spanX.toFloat() - textWidth) / 2.0f
            // The mnemonic's baseline sits 3.5 rowHeights below the key top, so a rowHeight of 20
            // puts it at 70 px; a key without a mnemonic ends drawKey just above.
            val drawY = 3.0f * rowHeight + key.gridRow.toFloat() + rowHeight / 2f
            canvas.drawText(mnemonic!!, drawX, drawY, paint)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Resets touch handling and frees the bitmap and its canvas; onDraw rebuilds both if the
        // view is drawn again.
        resetTouchState("closing")
        cachedBitmap = null
        cacheCanvas = null
    }

    companion object {
        /**
         * These are label size multipliers, chosen in drawKey by key code range and label length.
         */
        private const val SmallLabelScale = 1.1f
        private const val EnLabelScale = 1.5f
        private const val NonAsciiLabelScale1 = 1.32f
        private const val NonAsciiLabelScale2 = 1.28f
        private const val NonAsciiLabelScale3 = 1.22f
        private const val NonAsciiLabelScale4 = 1.16f
    }
}
