/*
 * Renders plain text into a PDF with 595×842-point pages and writes it to a stream. writePdf lays
 * out the whole text once with StaticLayout to decide which lines fit on each page. drawPage then
 * lays out each page's substring again with the same paint, width and spacing, and draws a fixed
 * header, the page number and the body. The PdfDocument is closed in finally even if writing
 * throws, while the output stream stays open for the caller.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import java.io.OutputStream

object PdfExporter {

    fun writePdf(text: String, output: OutputStream) {
        val document = PdfDocument()
        try {
            val bodyPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.rgb(36, 38, 43)
                textSize = BODY_TEXT_SIZE
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            // The spacing (4 extra, ×1.08) and CONTENT_WIDTH must match drawPage's layout. If they
            // differ, the page split computed here would not match what is drawn.
            val layout = StaticLayout.Builder.obtain(
                text,
                0,
                text.length,
                bodyPaint,
                CONTENT_WIDTH,
            ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .setLineSpacing(4f, 1.08f)
                .build()

            var pageNumber = 1
            var lineStart = 0
            while (lineStart < layout.lineCount) {
                val top = layout.getLineTop(lineStart)
                var lineEnd = lineStart
                // Lines are added while the next line's bottom minus this page's first top stays
                // within BODY_HEIGHT. Example: with top 0 and bottoms 20, 40, …, lines are taken
                // up to bottom 680, since 700 would exceed 692. Every page takes at least one
                // line, even if that line alone is taller.
                while (lineEnd + 1 < layout.lineCount &&
                    layout.getLineBottom(lineEnd + 1) - top <= BODY_HEIGHT
                ) {
                    lineEnd++
                }
                // trimEnd drops trailing whitespace and the newline at the page break, so the
                // re-layout in drawPage does not end with an empty line.
                val pageText = text.substring(
                    layout.getLineStart(lineStart),
                    layout.getLineEnd(lineEnd),
                ).trimEnd()
                val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create()
                val page = document.startPage(pageInfo)
                drawPage(page, pageText, pageNumber, bodyPaint)
                document.finishPage(page)
                pageNumber++
                lineStart = lineEnd + 1
            }

            // When the layout has no lines, the loop made no page, so one blank page numbered 1 is
            // emitted instead.
            if (layout.lineCount == 0) {
                val page = document.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create())
                drawPage(page, "", 1, bodyPaint)
                document.finishPage(page)
            }
            document.writeTo(output)
        } finally {
            // Releases the document whether writeTo succeeded or threw.
            document.close()
        }
    }

    private fun drawPage(
        page: PdfDocument.Page,
        text: String,
        pageNumber: Int,
        bodyPaint: TextPaint,
    ) {
        val canvas: Canvas = page.canvas
        canvas.drawColor(Color.WHITE)
        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(20, 22, 26)
            textSize = 17f
            typeface = Typeface.create("sans-serif", Typeface.BOLD)
        }
        val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(120, 124, 132)
            textSize = 9f
            textAlign = Paint.Align.RIGHT
        }
        // The header baseline sits at y=62 and the body starts at y=80. The body can reach
        // 80+692=772, above the page-number baseline at 842−34=808.
        canvas.drawText("AI工具箱", MARGIN, 62f, headerPaint)
        canvas.drawText(pageNumber.toString(), PAGE_WIDTH - MARGIN, PAGE_HEIGHT - 34f, pagePaint)
        val layout = StaticLayout.Builder.obtain(
            text,
            0,
            text.length,
            bodyPaint,
            CONTENT_WIDTH,
        ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setIncludePad(false)
            .setLineSpacing(4f, 1.08f)
            .build()
        canvas.save()
        canvas.translate(MARGIN, 80f)
        layout.draw(canvas)
        canvas.restore()
    }

    /**
     * CONTENT_WIDTH 511 equals 595 minus two 42-point margins.
     */
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 42f
    private const val CONTENT_WIDTH = 511
    private const val BODY_HEIGHT = 692f
    private const val BODY_TEXT_SIZE = 13f
}
