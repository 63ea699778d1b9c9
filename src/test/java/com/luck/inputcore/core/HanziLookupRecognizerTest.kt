package com.luck.inputcore.core

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric like HandWritingTest: a native library loads into one class loader only.
@RunWith(RobolectricTestRunner::class)
class HanziLookupRecognizerTest {
    @Test
    fun turningStrokeIsZhe() {
        // Right, then down: one 折 stroke, whose most frequent character is 乙.
        val stroke = listOf<Short>(20, 20, 180, 20, 180, 180, -1, 0)
        assertEquals("乙", HanziLookupRecognizer().recognize(stroke, 12).first())
    }
}
