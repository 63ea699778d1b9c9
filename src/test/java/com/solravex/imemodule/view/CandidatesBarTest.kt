package com.solravex.imemodule.view

import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.luck.inputcore.core.CandidateListItem
import com.solravex.imemodule.application.ImeSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CandidatesBarTest {
    private lateinit var bar: CandidatesBar

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        ImeSdkApplication.prepareForImeService(context)
        bar = CandidatesBar(context, null).apply {
            rowHeight = 120
            initMenuViews()
            updateCandidates()
        }
    }

    private fun layOut() {
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        bar.layout(0, 0, bar.measuredWidth, bar.measuredHeight)
    }

    @Test
    fun showsTheCandidatesItIsGivenAndHighlightsTheActiveOne() {
        bar.mCandidatesAdapter.submitList(listOf(CandidateListItem("ni hao", "你好"), CandidateListItem("ni", "你")))
        bar.mCandidatesAdapter.selectIndex(1)
        bar.switchPanel(bar.mCandidatesDataContainer)
        layOut()

        val shown = (0 until bar.mRVCandidates.childCount).map { (bar.mRVCandidates.getChildAt(it) as TextView) }
        // Each candidate is followed by its pinyin.
        assertEquals(listOf("你好ni hao", "你ni"), shown.map { it.text.toString() })
        assertEquals(View.VISIBLE, bar.mCandidatesDataContainer.visibility)
        assertEquals(View.GONE, bar.mCandidatesMenuContainer.visibility)
        // selectIndex counts from 1, so the first candidate is the highlighted one.
        assertNotEquals(shown[1].currentTextColor, shown[0].currentTextColor)
    }
}
