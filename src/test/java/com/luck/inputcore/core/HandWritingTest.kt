package com.luck.inputcore.core

import com.solravex.imemodule.application.ImeSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HandWritingTest {
    private fun recognize(vararg strokes: IntArray): List<CandidateListItem> {
        ImeSdkApplication.prepareForImeService(RuntimeEnvironment.getApplication())
        val results = ArrayBlockingQueue<Array<CandidateListItem>>(1)
        val encoded = strokes.flatMap { points -> points.map { it.toShort() } + listOf<Short>(-1, 0) }
        HandWriting.recognitionData(encoded) { results.put(it) }
        return results.poll(30, TimeUnit.SECONDS)!!.toList()
    }

    @Test
    fun crossingStrokesOfferTenWithItsPinyinWhenTheModelIsMissing() {
        // No PP-OCR model ships, so the integrity check fails and the stroke matcher answers.
        val first = recognize(intArrayOf(20, 100, 100, 100, 180, 100), intArrayOf(100, 20, 100, 100, 100, 180)).first()
        assertEquals("十" to "shí", first.text to first.comment)
    }

    @Test
    fun strokesThatMatchNothingGiveAnEmptyAnswer() {
        val zigzag = intArrayOf(20, 20, 180, 20, 20, 180)
        assertEquals(emptyList<CandidateListItem>(), recognize(*Array(30) { zigzag }))
    }
}
