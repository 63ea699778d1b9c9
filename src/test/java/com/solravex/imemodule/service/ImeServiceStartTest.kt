package com.solravex.imemodule.service

import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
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
}
