/*
 * Pins a piece of editor text to its place, keeping up to 32 characters of context on each side
 * and the current editor identity, so it can still be replaced after nearby edits. anchorAt and
 * captureSelection build the EditorTextAnchor from the input connection. replace checks the
 * identity, finds the text again with findUniqueIndex, then selects and commits the replacement in
 * one batch edit. Fields longer than 50000 characters are refused.
 */
package unnamed

import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection

class ImeTextEditor(
    val connectionProvider: () -> InputConnection?,
    val identityProvider: CurrentEditorIdentityRef
) {
    fun anchorAt(startHint: Int, text: String): EditorTextAnchor? {
        if (startHint < 0) return null
        val inputConnection = connectionProvider() ?: return null
        val extracted = inputConnection.getExtractedText(ExtractedTextRequest(), 0)
        val extractedText = extracted?.text ?: return null
        // Very large fields are not anchored
        if (extracted == null || extractedText.length > 50000) return null
        // Extracted text can begin partway into the field, so the absolute hint is made local:
        // hint 120 with startOffset 100 gives index 20, and from there the whole text must still
        // fit.
        val localStart = startHint - extracted.startOffset
        if (localStart !in 0..extractedText.length || localStart + text.length > extractedText.length) return null
        val full = extractedText.toString()
        // Context is clamped to the text bounds, so near either end the prefix or suffix is
        // shorter than 32 characters.
        return EditorTextAnchor(
            identity = identityProvider(),
            startHint = startHint,
            text = text,
            prefix = full.substring(maxOf(0, localStart - 32), localStart),
            suffix = full.substring(
                localStart + text.length,
                minOf(full.length, localStart + text.length + 32)
            )
        )
    }

    fun captureSelection(selectionStart: Int, selectionEnd: Int): EditorSelectionSnapshot? {
        if (selectionStart < 0 || selectionEnd < 0) return null
        val start = minOf(selectionStart, selectionEnd)
        val end = maxOf(selectionStart, selectionEnd)
        val inputConnection = connectionProvider() ?: return null

        val rawSelectedText = if (end > start) {
            // If a range is selected but its text cannot be read, no snapshot is made.
            inputConnection.getSelectedText(0)?.toString() ?: return null
        } else {
            ""
        }
        // Only the first 4000 selected characters go into the anchor, while start and end keep the
        // full range.
        val selectedText = rawSelectedText.take(4000)

        val beforeText = inputConnection.getTextBeforeCursor(32, 0)?.toString() ?: ""
        val afterText = inputConnection.getTextAfterCursor(32, 0)?.toString() ?: ""
        val prefix = beforeText.takeLast(32)
        val suffix = afterText.take(32)

        return EditorSelectionSnapshot(
            EditorTextAnchor(
                identity = identityProvider(),
                startHint = start,
                text = selectedText,
                prefix = prefix,
                suffix = suffix
            ),
            start,
            end
        )
    }
    
    fun replace(anchor: EditorTextAnchor, replacement: CharSequence): ReplaceResult {
        // An anchor taken in another editor is rejected before the connection is touched.
        if (anchor.identity != identityProvider()) return ReplaceResult.IDENTITY_CHANGED
        val inputConnection = connectionProvider() ?: return ReplaceResult.CONNECTION_UNAVAILABLE

        // Any exception thrown while working with the connection becomes FAILED.
        return runCatching {
            val extracted = inputConnection.getExtractedText(ExtractedTextRequest(), 0)
            val extractedText = extracted?.text ?: return@runCatching ReplaceResult.CONTENT_CHANGED
            if (extracted == null || extractedText.length > 50000)
                return@runCatching ReplaceResult.CONTENT_CHANGED
            // Locate the anchored text again, possibly at a shifted position
            val localStart = findUniqueIndex(
                cursor = anchor.startHint - extracted.startOffset,
                content = extractedText.toString(),
                expected = anchor.text,
                prefix = anchor.prefix,
                suffix = anchor.suffix
            ) ?: return@runCatching ReplaceResult.CONTENT_CHANGED

            val absoluteStart = extracted.startOffset + localStart
            // True when the text was found somewhere other than its recorded hint.
            val relocated = absoluteStart != anchor.startHint

            // Selection and commit form one batch edit, and finally ends it even when a step
            // returns FAILED.
            inputConnection.beginBatchEdit()
            try {
                if (!inputConnection.setSelection(absoluteStart, absoluteStart + anchor.text.length)) {
                    return@runCatching ReplaceResult.FAILED
                }
                if (!inputConnection.commitText(replacement, 1)) {
                    return@runCatching ReplaceResult.FAILED
                }
            } finally {
                inputConnection.endBatchEdit()
            }

            if (relocated) ReplaceResult.RELOCATED else ReplaceResult.REPLACED
        }.getOrDefault(ReplaceResult.FAILED)
    }
}
