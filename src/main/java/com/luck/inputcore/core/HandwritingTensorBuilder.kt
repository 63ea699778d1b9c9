/*
 * Turns encoded handwriting strokes into a 1×3×48×320 float tensor. It decodes pairs of shorts
 * into strokes, fits their bounding box plus a margin into the image while keeping the aspect
 * ratio, and stamps round antialiased brush dabs along every segment onto one white grayscale
 * plane. That plane is then copied into each of the three channel planes, so the channels are
 * identical.
 */
package com.luck.inputcore.core

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object HandwritingTensorBuilder {
    const val IMAGE_WIDTH = 320
    const val IMAGE_HEIGHT = 48

    private const val CHANNEL_COUNT = 3
    private const val TARGET_VERTICAL_PADDING = 3f
    private const val TARGET_LEFT_PADDING = 3f
    private const val SOURCE_MARGIN_RATIO = 0.08f
    private const val MIN_SOURCE_MARGIN = 2f

    /**
     * Dimensions are ordered batch, channel, height, width, which matches the channel-major plane
     * layout that build writes and the product returned by tensorSize.
     */
    fun tensorShape(): LongArray = longArrayOf(1, CHANNEL_COUNT.toLong(), IMAGE_HEIGHT.toLong(), IMAGE_WIDTH.toLong())

    fun tensorSize(): Int = CHANNEL_COUNT * IMAGE_HEIGHT * IMAGE_WIDTH

    /**
     * Returns null when decoding yields no points at all, for example when the input is empty or
     * holds only stroke separators.
     */
    fun build(encodedStrokes: List<Short>, rasterStyle: RasterStyle = RasterStyle.NORMAL): FloatArray? {
        val strokes = decodeStrokes(encodedStrokes)
        val points = strokes.flatten()
        if (points.isEmpty()) {
            return null
        }

        val minX = points.minOf { it.x }
        val maxX = points.maxOf { it.x }
        val minY = points.minOf { it.y }
        val maxY = points.maxOf { it.y }
        // The floor of 1 keeps the later divisions finite when every point lies on one vertical or
        // horizontal line, or when there is a single point.
        val sourceWidth = max(maxX - minX, 1f)
        val sourceHeight = max(maxY - minY, 1f)
        // The margin is 8% of the longer side, but never less than 2. For example, a 200×100 box
        // gets a margin of 16, and a 10×5 box gets 2.
        val sourceMargin = max(max(sourceWidth, sourceHeight) * SOURCE_MARGIN_RATIO, MIN_SOURCE_MARGIN)
        val paddedWidth = sourceWidth + sourceMargin * 2
        val paddedHeight = sourceHeight + sourceMargin * 2

        // Using the smaller of the two fit ratios preserves the aspect ratio. For example, a
        // padded 232×132 box gives 42/132≈0.318 for height and 314/232≈1.353 for width, so 0.318
        // is used and the ink spans about 74 of the 320 columns.
        val scale = min(
            (IMAGE_HEIGHT - TARGET_VERTICAL_PADDING * 2) / paddedHeight,
            (IMAGE_WIDTH - TARGET_LEFT_PADDING * 2) / paddedWidth,
        )
        // The padded box's left edge lands at x=3, so the ink is left-aligned, while offsetY
        // centres the padded height vertically.
        val offsetX = TARGET_LEFT_PADDING - (minX - sourceMargin) * scale
        val offsetY = (IMAGE_HEIGHT - paddedHeight * scale) / 2f - (minY - sourceMargin) * scale

        // 1 is white. Ink only lowers values, because drawBrush keeps the minimum.
        val grayscale = FloatArray(IMAGE_WIDTH * IMAGE_HEIGHT) { 1f }
        strokes.forEach { stroke ->
            val points = stroke.map { point ->
                Point(
                    x = point.x * scale + offsetX,
                    y = point.y * scale + offsetY,
                )
            }
            // A stroke reduced to one point would produce no segments from zipWithNext, so it is
            // stamped as a single dot.
            if (points.size == 1) {
                drawBrush(grayscale, points[0].x, points[0].y, rasterStyle.brushRadius)
            } else {
                points.zipWithNext().forEach { (start, end) ->
                    drawLine(grayscale, start, end, rasterStyle.brushRadius)
                }
            }
        }

        val tensor = FloatArray(tensorSize())
        repeat(CHANNEL_COUNT) { channel ->
            System.arraycopy(grayscale, 0, tensor, channel * grayscale.size, grayscale.size)
        }
        return tensor
    }

    private fun decodeStrokes(encoded: List<Short>): List<List<Point>> {
        val strokes = mutableListOf<List<Point>>()
        var current = mutableListOf<Point>()
        var index = 0

        // A trailing odd short has no partner and is ignored.
        while (index + 1 < encoded.size) {
            val x = encoded[index]
            val y = encoded[index + 1]
            // A negative x coordinate marks the end of the current stroke.
            if (x < 0) {
                if (current.isNotEmpty()) {
                    strokes += current
                }
                current = mutableListOf()
            } else {
                val point = Point(x.toFloat(), y.toFloat())
                // Consecutive duplicate points are dropped. Empty strokes are never appended, so
                // repeated separators are harmless.
                if (current.lastOrNull() != point) {
                    current += point
                }
            }
            index += 2
        }

        if (current.isNotEmpty()) {
            strokes += current
        }
        return strokes
    }

    private fun drawLine(grayscale: FloatArray, start: Point, end: Point, brushRadius: Float) {
        // The Chebyshev length times 2 keeps dabs at most half a pixel apart along the major axis.
        // For example, length 3 gives 6 steps, which is 7 dabs including both endpoints.
        val length = max(abs(end.x - start.x), abs(end.y - start.y))
        val steps = ceil(length * 2f).toInt().coerceAtLeast(1)
        for (step in 0..steps) {
            val t = step / steps.toFloat()
            drawBrush(
                grayscale,
                x = start.x + (end.x - start.x) * t,
                y = start.y + (end.y - start.y) * t,
                brushRadius = brushRadius,
            )
        }
    }

    /**
     * Coverage ramps linearly over one pixel at the edge of radius+0.7, and ink maps coverage c to
     * 1−2c, giving values from 1 down to −1. With NORMAL the radius is 1.9, so a pixel centre at
     * distance 0.4 gets −1 and one at distance 1.4 gets 0.
     */
    private fun drawBrush(grayscale: FloatArray, x: Float, y: Float, brushRadius: Float) {
        val antialiasEdge = 0.7f
        val radius = brushRadius + antialiasEdge
        // The bounds are clamped to the image, so any part of a dab outside the image is simply
        // skipped.
        val left = floor(x - radius).toInt().coerceAtLeast(0)
        val right = ceil(x + radius).toInt().coerceAtMost(IMAGE_WIDTH - 1)
        val top = floor(y - radius).toInt().coerceAtLeast(0)
        val bottom = ceil(y + radius).toInt().coerceAtMost(IMAGE_HEIGHT - 1)

        for (py in top..bottom) {
            for (px in left..right) {
                val dx = px + 0.5f - x
                val dy = py + 0.5f - y
                val distance = sqrt(dx * dx + dy * dy)
                val darkness = (radius - distance).coerceIn(0f, 1f)
                val value = 1f - darkness * 2f
                val index = py * IMAGE_WIDTH + px
                grayscale[index] = min(grayscale[index], value)
            }
        }
    }

    data class Point(
        val x: Float,
        val y: Float,
    )

    /**
     * The brush radius is in output pixels, measured after scaling.
     */
    enum class RasterStyle(val brushRadius: Float) {
        NORMAL(1.2f),
        THIN(0.8f),
    }
}
