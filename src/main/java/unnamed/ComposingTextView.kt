/*
 * Draws the current composing pinyin as one line of text on a canvas, with underlines beneath the
 * ranges that ComposingFixedSegments returns for the fixed prefix. setDecodingInfo reads the
 * display string and prefix from Kernel and sets visibility. It requests layout only when the text
 * changes, and it redraws when either value changes. onMeasure makes the width fit the text plus
 * padding and fixes the height to the keyboard's keyRadius. drawContent then paints the text and
 * its underlines.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup.LayoutParams

import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.data.theme.ThemeManager

/**
 * 拼音展示预编辑：单一 [View]，直接 [Canvas] 绘制。
 */
@SuppressLint("ViewConstructor")
class ComposingTextView(context: Context) : View(context) {
    /**
     * Text size is 16dp truncated to whole pixels, so a density of 2.75 gives 44px.
     */
    private val paint: Paint = Paint().also {
        it.color = ThemeManager.textColor()
        it.isAntiAlias = true
        it.textSize = (16 * context.resources.displayMetrics.density).toInt().toFloat()
    }

    /**
     * Read once, which holds because textSize never changes after construction.
     */
    private val fontMetrics: Paint.FontMetricsInt = paint.fontMetricsInt
    private var text:String = ""
    private var fixedPinyinPrefix:String = ""

    init {
        isClickable = false
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The horizontal padding is 10dp on each side and is counted in the measured width.
        setPadding((10 * context.resources.displayMetrics.density).toInt(), 0, (10 * context.resources.displayMetrics.density).toInt(), 0)
    }

    override fun onDraw(canvas: Canvas) {
        drawContent(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A KeyboardLayout is created on demand so that keyRadius, used as the exact height, is
        // always available.
        if (KeyboardLayout.instance==null){
            KeyboardLayout.instance = KeyboardLayout()
        }
        val keyRadius = KeyboardLayout.instance!!.keyRadius
        var measuredWidth = 0f

        // Blank text measures to zero width, so an INVISIBLE view takes no horizontal space.
        if (!text.isBlank()) {
            measuredWidth += paddingLeft + paddingRight + 10
            // Keeps only the last 50 characters; a 60-character string loses its first 10, and the
            // field itself is shortened.
            if(text.length>50){
                text = text.substring(text.length-50)
            }
            measuredWidth += paint.measureText(text, 0, text.length)
        }
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(measuredWidth.toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(keyRadius, MeasureSpec.EXACTLY)
        )
    }

    /**
     * @param visibleWhenBlank true 时，无展示串仍占位（0 字宽）；false 时 GONE。
     */
    fun setDecodingInfo(visibleWhenBlank: Boolean) {
        val k = Kernel
        val newText = k.wordsShowPinyin
        val newPrefix = k.fixedPinyinPrefix
        val textChanged = newText != text
        val prefixChanged = newPrefix != fixedPinyinPrefix
        this.text = newText
        this.fixedPinyinPrefix = newPrefix
        if (newText.isBlank()) {
            visibility = if (visibleWhenBlank) INVISIBLE else GONE
        } else {
            visibility = VISIBLE
            // Only a text change alters the width; a prefix change affects just the underlines, so
            // a redraw is enough.
            if (textChanged)
                requestLayout()
            if (textChanged || prefixChanged)
                invalidate()
        }
    }


    private fun drawContent(canvas: Canvas) {
        val startX = (paddingLeft + 5).toFloat()
        // fontMetrics.top is negative, so the tallest glyph's top sits at paddingTop.
        val baseline = (paddingTop - fontMetrics.top).toFloat()
        // Longer text is drawn as an ellipsis plus its last 47 characters, without underlines.
        if (text.length > 50) {
            text = text.substring(text.length - 47)
            canvas.drawText("…$text", 0,("…$text").length, startX, baseline, paint)
        } else {
            if (!TextUtils.isEmpty(text)) {
                val line = text
                canvas.drawText(line, 0, line.length, startX, baseline, paint)
                val prefix = fixedPinyinPrefix
                ComposingFixedSegments.rangesForPrefix(line, prefix).takeIf { it.isNotEmpty() }?.let {
                    val oldStroke = paint.strokeWidth
                    paint.strokeWidth = (1 * context.resources.displayMetrics.density).toInt().toFloat()
                    // The line is 2dp below the baseline, clamped to height - 1 so it stays inside
                    // the view.
                    val underlineY = (baseline + (2 * context.resources.displayMetrics.density).toInt()).coerceAtMost(height - 1f)
                    for (r in it) {
                        val start = startX + paint.measureText(line, 0, r.first)
                        // r.last is inclusive, so range 0..2 spans the width of characters 0 until
                        // 3.
                        val end = startX + paint.measureText(line, 0, r.last + 1)
                        canvas.drawLine(start, underlineY, end, underlineY, paint)
                    }
                    paint.strokeWidth = oldStroke
                }
            }
        }
    }
}
