package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UndoHistoryTest {
    private val editor = EditorIdentity(sessionGeneration = 1, fieldId = 7, packageName = "app")

    private fun typed(start: Int, text: String, at: Long, group: String = "typing-1") =
        EditorOperation(editor, start, "", text, "", "", "typing", group, at)

    /** Letters typed in one run are undone as one step, with the last suffix kept. */
    @Test
    fun mergesTypingOfOneGroupWithinTheWindow() {
        val history = UndoHistory()
        history.record(typed(0, "h", at = 1_000))
        history.record(typed(1, "i", at = 1_400).copyWith("i", suffix = "!", createdAt = 1_400))

        assertEquals(1, history.undoStack.size)
        assertEquals("hi", history.undoStack.last().afterText)
        assertEquals("!", history.undoStack.last().suffix)
    }

    /** A pause longer than 1.5 s, or a jump of the cursor, starts a new step. */
    @Test
    fun startsANewStepAfterAPauseOrAJump() {
        val history = UndoHistory()
        history.record(typed(0, "h", at = 1_000))
        history.record(typed(1, "i", at = 2_600))
        history.record(typed(9, "x", at = 2_700))

        assertEquals(listOf("h", "i", "x"), history.undoStack.map { it.afterText })
    }
}
