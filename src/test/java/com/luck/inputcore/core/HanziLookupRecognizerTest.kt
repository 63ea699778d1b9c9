package com.luck.inputcore.core

import org.junit.Assert.assertEquals
import org.junit.Test

class HanziLookupRecognizerTest {
    private val recognizer = HanziLookupRecognizer()

    private fun strokes(vararg lines: IntArray): List<Short> =
        lines.flatMap { points -> points.map { it.toShort() } + listOf<Short>(-1, 0) }

    @Test
    fun crossingStrokesGiveTen() {
        val result = recognizer.recognize(strokes(intArrayOf(20, 100, 100, 100, 180, 100), intArrayOf(100, 20, 100, 100, 100, 180)), 12)
        assertEquals("十", result.first())
    }

    @Test
    fun turningStrokeIsZhe() {
        // Right, then down: one 折 stroke, whose most frequent character is 乙.
        val result = recognizer.recognize(strokes(intArrayOf(20, 20, 180, 20, 180, 180)), 12)
        assertEquals("乙", result.first())
    }

    @Test
    fun strokesThatMatchNothingGiveNothing() {
        val zig = IntArray(6).also { it[0] = 20; it[1] = 20; it[2] = 180; it[3] = 20; it[4] = 20; it[5] = 180 }
        val result = recognizer.recognize(strokes(*Array(30) { zig }), 12)
        assertEquals(emptyList<String>(), result)
    }
}
