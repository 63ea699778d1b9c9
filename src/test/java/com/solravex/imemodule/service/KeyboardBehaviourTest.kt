package com.solravex.imemodule.service

import android.text.InputType
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.BaseImeController
import unnamed.FeedbackLevel
import unnamed.InputFeedbackUtil
import unnamed.KeyFeedback
import unnamed.KeyboardLayout
import unnamed.KeyboardManager
import unnamed.PrefixSymbolView
import unnamed.SymbolPrefixView

/** The keyboard's behaviour as a user's touches drive it, from the start (ImeHost). */
@RunWith(RobolectricTestRunner::class)
class KeyboardBehaviourTest {
    /**
     * Started, and past the engine's background loading: its end rebuilds the keyboard, which would
     * cut a press that is held at that moment short.
     */
    private fun start(host: ImeHost = ImeHost()): ImeHost = host.start().apply {
        var waits = 0
        while (!service.isImeEngineReadyForInput() && waits++ < 600) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        ShadowLooper.idleMainLooper()
    }

    private fun english(): ImeHost = start().apply {
        tap("中/英")
        for (letter in "hey") tap(letter.toString())
    }

    /** One shift tap capitalises only the letter that follows, however quickly it follows. */
    @Test
    fun oneShiftTapCapitalisesOneLetter() {
        val host = start()
        for (tap in listOf("中/英", "shift", "k", "o")) host.tap(tap)
        assertEquals("Ko", host.editorText())
    }

    /** 123 opens the number keyboard, its digits type, its side column commits, 返回 goes back. */
    @Test
    fun numberKeyboardTypesDigitsAndItsSideSymbols() {
        val host = start()
        host.tap("123")
        assertEquals("NUMBER", host.openPanel())
        host.tap("4")
        host.tap("2")
        host.tap("side:0")
        // The defaults (%/-+*#@), or the side symbols stored in the settings.
        val column = KeyboardManager.getInstance().currentKeyboard as SymbolPrefixView
        assertEquals("42" + column.items[0].symbolValue, host.editorText())
        // The column runs down beside 1, 4 and 7, its symbols as large as the keys' text.
        val keys = column.keyboardView!!.softKeyboard
        assertEquals(keys.findKeyByCode(KeyEvent.KEYCODE_7)!!.gridColumn, keys.findKeyByCode(-12)!!.gridColumn)
        assertEquals(KeyboardLayout.getInstance().keyFontSize.toFloat(), (column.recyclerView.getChildAt(0) as TextView).textSize, 1f)
        host.tap("返回")
        assertEquals("T9", host.openPanel())
    }

    /** T9's side column shows the default punctuation and a tap commits it. */
    @Test
    fun t9SideColumnCommitsItsSymbol() {
        val host = start()
        host.tap("side:0")
        // The defaults (，。？！……：；.), or the side symbols stored in the settings.
        val column = KeyboardManager.getInstance().currentKeyboard as PrefixSymbolView
        assertEquals(column.prefixes[0].symbolValue, host.editorText())
    }

    /** A long press opens the key's symbols; sliding one cell picks the next one. */
    @Test
    fun longPressPopupCommitsTheChosenSymbol() {
        val host = english()
        host.tap("long:w:1")
        assertEquals("W 2 w", host.lastPopup)
        // Just above the key (within two key heights), not at the top of the keyboard's window.
        val keyHeight = (KeyboardManager.getInstance().currentKeyboard as BaseImeController).keyboardView!!
            .softKeyboard.findKeyByCode(KeyEvent.KEYCODE_W)!!.let { it.gridColumn - it.gridRow }
        assertTrue("${host.lastPopupRise}", host.lastPopupRise!! in 0..2 * keyHeight)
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

    /** A swipe on space moves the cursor, a step a time. */
    @Test
    fun aSwipeOnSpaceMovesTheCursor() {
        val host = english()
        host.tap("swipe:space:left")
        host.tap("k")
        assertEquals("hkey", host.editorText())
    }

    /** The text-edit keyboard (the toolbar's entry hands it -7): 全选, 复制 and delete cut, 粘贴 pastes. */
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
        assertEquals("hey", host.editorText())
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

    /** A key press vibrates at the level the settings give (STRONG: 28 ms). */
    @Test
    fun aKeyPressVibratesAtTheSettingsLevel() {
        val host = start()
        InputFeedbackUtil.setHapticLevel(host.service, FeedbackLevel.STRONG)
        try {
            host.tap("ABC")
            assertEquals(28L, shadowOf(KeyFeedback.vibrator.value).milliseconds)
        } finally {
            InputFeedbackUtil.setHapticLevel(host.service, FeedbackLevel.SYSTEM)
        }
    }

    /** Nothing is journaled in a password field, so undo does nothing there. */
    @Test
    fun undoDoesNothingInAPasswordField() {
        val host = ImeHost()
        host.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        start(host)
        for (letter in "hey") host.tap(letter.toString())
        assertFalse(host.service.undoEditorOperation())
        assertEquals("hey", host.editorText())
    }
}
