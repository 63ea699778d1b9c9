package com.solravex.imemodule.service

import android.text.InputType
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The keyboard's behaviour as a user's touches drive it, from the start (ImeHost). */
@RunWith(RobolectricTestRunner::class)
class KeyboardBehaviourTest {
    private fun english(): ImeHost = ImeHost().start().apply {
        tap("中/英")
        for (letter in "hey") tap(letter.toString())
    }

    /** 123 opens the number keyboard, its digits type, its side column commits, 返回 goes back. */
    @Test
    fun numberKeyboardTypesDigitsAndItsSideSymbols() {
        val host = ImeHost().start()
        host.tap("123")
        assertEquals("NUMBER", host.openPanel())
        host.tap("4")
        host.tap("2")
        host.tap("side:0")
        assertEquals("42%", host.editorText())
        host.tap("返回")
        assertEquals("T9", host.openPanel())
    }

    /** T9's side column shows the default punctuation and a tap commits it. */
    @Test
    fun t9SideColumnCommitsItsSymbol() {
        val host = ImeHost().start()
        host.tap("side:0")
        assertEquals("，", host.editorText())
    }

    /** A long press opens the key's symbols; sliding one cell picks the next one. */
    @Test
    fun longPressPopupCommitsTheChosenSymbol() {
        val host = english()
        host.tap("long:w:1")
        assertEquals("W 2 w", host.lastPopup)
        assertEquals("heyw", host.editorText())
    }

    /** Holding delete deletes again and again. */
    @Test
    fun holdingDeleteRepeats() {
        val host = english()
        host.tap("hold:del:700")
        assertEquals("", host.editorText())
    }

    /** A left swipe on delete clears the text; the restore swipe (down) brings it back. */
    @Test
    fun deleteSwipesClearAndRestore() {
        val host = english()
        host.tap("swipe:del:left")
        assertEquals("", host.editorText())
        host.tap("swipe:del:down")
        assertEquals("hey", host.editorText())
    }

    /** The text-edit keyboard: 全选, 复制, delete cuts the selection, 粘贴 puts it back. */
    @Test
    fun textEditKeyboardSelectsAllAndCuts() {
        val host = english()
        host.tap("apply:-7")
        assertEquals("TEXTEDIT", host.openPanel())
        host.tap("全选")
        host.tap("复制")
        host.tap("del")
        assertEquals("", host.editorText())
        host.tap("粘贴")
        host.tap("粘贴")
        assertEquals("heyhey", host.editorText())
    }

    /** Undo (the toolbar's 撤销) restores the text before the last edit and redo applies it again. */
    @Test
    fun undoAndRedoTheLastEdit() {
        val host = english()
        host.tap("space")
        host.tap("swipe:del:left")
        assertTrue(host.service.undoEditorOperation())
        assertEquals("hey ", host.editorText())
        assertTrue(host.service.redoEditorOperation())
        assertEquals("", host.editorText())
    }

    /** Nothing is journaled in a password field, so undo does nothing there. */
    @Test
    fun undoDoesNothingInAPasswordField() {
        val host = ImeHost()
        host.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        host.start()
        for (letter in "hey") host.tap(letter.toString())
        assertFalse(host.service.undoEditorOperation())
        assertEquals("hey", host.editorText())
    }
}
