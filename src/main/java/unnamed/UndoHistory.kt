/*
 * Keeps bounded undo and redo stacks of editor operations. record pushes each real change, merges
 * consecutive typing into one entry and clears the redo stack.
 */
package unnamed

class UndoHistory(private val maxSize: Int = 50) {
    val undoStack = ArrayDeque<EditorOperation>()
    val redoStack = ArrayDeque<EditorOperation>()

    fun clear() {
        undoStack.clear()
        redoStack.clear()
    }

    fun record(operation: EditorOperation) {
        // Operations that change nothing are dropped without touching the redo stack.
        if (operation.beforeText == operation.afterText) return

        val last = undoStack.lastOrNull()
        // Merges only pure insertions with the same group and identity that continue exactly where
        // the last one ended. They must come within 1.5 s, or within 120 s for groups starting
        // with voice-. For example, "ab" at 10 followed by "c" at 12 becomes "abc".
        if (last != null
            && last.groupId != null
            && last.groupId == operation.groupId
            && last.identity == operation.identity
            && last.beforeText.isEmpty()
            && operation.beforeText.isEmpty()
            && operation.createdAt - last.createdAt <= (if (operation.groupId?.startsWith("voice-") == true) 120_000 else 1_500)
            && operation.start == last.start + last.afterText.length
        ) {
            undoStack.removeLast()
            undoStack.addLast(last.copyWith(
                afterText = last.afterText + operation.afterText,
                suffix = operation.suffix,
                createdAt = operation.createdAt
            ))
            redoStack.clear()
            return
        }

        undoStack.addLast(operation)
        // The oldest entries are evicted once more than maxSize are held, which defaults to 50.
        while (undoStack.size > maxSize) undoStack.removeFirst()
        redoStack.clear()
    }
}
