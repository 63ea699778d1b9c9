package com.solravex.imemodule.service

import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImeServiceStartTest {
    /** The start job: T9 shows, 中/英 switches to English, letters type, delete and enter act. */
    @Test
    fun typesOnTheEnglishKeyboardAfterSwitchingFromT9() {
        val host = ImeHost(EditorInfo.IME_ACTION_SEND).start()
        assertEquals("T9", host.openPanel())

        host.tap("中/英")
        assertEquals("QWERTYABC", host.openPanel())
        for (letter in "hey") host.tap(letter.toString())
        assertEquals("hey", host.editorText())

        host.tap("del")
        assertEquals("he", host.editorText())

        host.tap("enter")
        assertEquals(listOf(EditorInfo.IME_ACTION_SEND), host.editorActions)
    }

    /**
     * Chinese through Rime: T9 digits and 26-key letters go to the engine, the bar shows the
     * candidates with their pinyin, the prefix column spells the start, a tap (in the bar or its
     * grid) or space commits.
     */
    @Test
    fun t9And26KeyPinyinCommitNiHao() {
        val host = ImeHost().start()
        for (digit in "64426") host.tap(digit.toString())
        assertEquals("ni'hao", host.pinyin())
        host.tap("pre:ni")
        assertTrue(host.candidates().toString(), "你好" in host.candidates())
        host.tap("你好")
        assertEquals("你好", host.editorText())

        // The bar's arrow opens the candidates as a grid, where a tap commits too.
        for (digit in "64426") host.tap(digit.toString())
        host.tap("arrow")
        assertEquals("CANDIDATES", host.openPanel())
        host.tap("item:你好")
        assertEquals("你好你好", host.editorText())
        // The pick closes the grid: the keyboard is back.
        assertEquals("T9", host.openPanel())

        host.tap("layout:pinyin")
        for (letter in "nihao") host.tap(letter.toString())
        assertEquals("你好", host.candidates().first())
        host.tap("space")
        assertEquals("你好你好你好", host.editorText())
        assertEquals("", host.pinyin())
    }
}
