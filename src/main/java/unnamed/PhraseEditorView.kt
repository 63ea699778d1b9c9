/*
 * Builds a phrase editing form and saves what it holds as a Phrase record. The vertical layout
 * stacks three parts: a title/category row, a tips label beside an extra-text input, and a
 * multi-line content input. setPhrase, setExtraData and clear fill the fields and set or reset
 * currentPhrase, and save reads currentPhrase to decide which stored record it overwrites.
 * insertText sends typed text to whichever input has focus, or to the content input when none
 * does. save writes through the database DAO and then switches the keyboard's input type.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.solravex.imemodule.R
import com.solravex.imemodule.database.DataBaseKT

class PhraseEditorView(context: Context) : LinearLayout(context) {
    val titleInput: SelectionAwareEditText
    val categoryInput: SelectionAwareEditText
    val tipsView: TextView
    val extraInput: SelectionAwareEditText
    val contentInput: SelectionAwareEditText
    /**
     * Non-null while editing a stored phrase; save then takes its id and usage fields instead of
     * looking one up by content.
     */
    var currentPhrase: Phrase? = null

    init {
        orientation = VERTICAL

        titleInput = SelectionAwareEditText(context).apply {
            hint = context.getString(R.string.phrase_title_hint)
            // Padding is in dp scaled to pixels: at density 2.0 this gives 16px left/right and
            // 10px top/bottom.
            val density = context.resources.displayMetrics.density
            setPadding((density * 8).toInt(), (density * 5).toInt(), (density * 8).toInt(), (density * 5).toInt())
            setSingleLine(true)
            textSize = 13f
        }

        categoryInput = SelectionAwareEditText(context).apply {
            hint = context.getString(R.string.phrase_category_hint)
            // Starts with the same fallback category that clear, setExtraData and save use when
            // the category is empty.
            setText("默认")
            val density = context.resources.displayMetrics.density
            setPadding((density * 8).toInt(), (density * 5).toInt(), (density * 8).toInt(), (density * 5).toInt())
            setSingleLine(true)
            textSize = 13f
        }

        // Both children have zero width, so space is split by weight: the title gets 1/1.65, about
        // 61%, and the category about 39%.
        val headerInputs = LinearLayout(context).apply {
            orientation = HORIZONTAL
            addView(titleInput, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                gravity = -1
                weight = 1f
            })
            addView(categoryInput, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                gravity = -1
                weight = 0.65f
            })
        }

        tipsView = TextView(context).apply {
            setText(R.string.add_phrases_input_tips)
            val padding = (context.resources.displayMetrics.density * 5).toInt()
            setPadding(padding, padding, padding, padding)
            textSize = 12f
        }

        extraInput = SelectionAwareEditText(context).apply {
            setText("")
            val padding = (context.resources.displayMetrics.density * 5).toInt()
            setPadding(padding, padding, padding, padding)
            background = null
            isCursorVisible = true
            isFocusable = true
            isFocusableInTouchMode = true
            inputType
            textSize = 12f
        }

        // The row is horizontal by default; the tips label keeps its natural width and the extra
        // input, with weight 1, fills the rest.
        val extraTipsRow = LinearLayout(context).apply {
            addView(tipsView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = -1
                weight = 0f
            })
            addView(extraInput, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = -1
                weight = 1f
            })
        }

        contentInput = SelectionAwareEditText(context).apply {
            background = null
            isCursorVisible = true
            isFocusable = true
            isFocusableInTouchMode = true
            gravity = Gravity.CENTER_VERTICAL
            textSize = 16f
            minLines = 3
            val padding = (context.resources.displayMetrics.density * 10).toInt()
            setPadding(padding, padding, padding, padding)
            setHint(R.string.add_phrases_input_hint)
        }
        // The watcher receives this whole view, not only the content field.
        contentInput.addTextChangedListener(PinyinTextWatcher(this))

        // The order of these addView calls fixes the vertical order: header row, tips/extra row,
        // then content.
        addView(headerInputs, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(extraTipsRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = -1
            weight = 0f
        })
        // Weight 1 lets the content input take any height left over after the other two rows.
        addView(contentInput, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = -1
            weight = 1f
        })
    }

    /**
     * Prepares a new phrase from the given text: the title becomes its summary and the cursor is
     * placed after the text. The extra input is left as it was.
     */
    fun setExtraData(extra: String) {
        currentPhrase = null
        titleInput.setText(summarize(extra))
        categoryInput.setText("默认")
        contentInput.setText(extra)
        contentInput.setSelection(extra.length)
    }

    fun setPhrase(phrase: Phrase) {
        currentPhrase = phrase
        // A blank stored title falls back to the content summary, and a blank category falls back
        // to the default category.
        titleInput.setText(phrase.title.ifBlank { summarize(phrase.content) })
        categoryInput.setText(phrase.category.ifBlank { "默认" })
        contentInput.setText(phrase.content)
        extraInput.setText(phrase.extra)
        contentInput.setSelection(phrase.content.length)
    }

    fun clear() {
        currentPhrase = null
        titleInput.setText("")
        categoryInput.setText("默认")
        extraInput.setText("")
        contentInput.setText("")
    }

    fun save() {
        val contentText = contentInput.text.toString()
        // Blank content is not saved; the method returns without touching the database or the
        // keyboard.
        if (contentText.isBlank()) {
            return
        }
        val extraText = extraInput.text.toString()
        // Map each character of the extra text to its key sequence
        val t9 = extraText.map { ch ->
            PinyinIndex.toT9Digits(ch.toString()).firstOrNull() ?: ch
        }.joinToString("")
        // Each character contributes its mapped string from keyGroupMap, or itself when it has no
        // entry.
        val qwerty = extraText.map { ch -> KeyGroupTable.keyGroupMap[ch] ?: ch.toString() }.joinToString("")
        // Reuse the stored phrase with the same content when not editing one
        val existing = currentPhrase ?: DataBaseKT.instance!!.dao3().findByContent(contentText)
        // For a new phrase, one timestamp serves as both creation time and update time; an
        // existing phrase keeps its own creation time.
        val now = System.currentTimeMillis()
        // The id, isKeep, time, lastUsedAt and useCount values carry over from the existing
        // phrase. A new phrase gets 0 for each of these, with time set to now. A blank title or
        // category falls back as in setPhrase.
        val phrase = Phrase(
            contentText,
            existing?.id ?: 0L,
            titleInput.text?.toString()?.trim().orEmpty().ifBlank { summarize(contentText) },
            categoryInput.text?.toString()?.trim().orEmpty().ifBlank { "默认" },
            existing?.isKeep ?: 0,
            t9,
            extraText,
            qwerty,
            existing?.time ?: now,
            now,
            existing?.lastUsedAt ?: 0L,
            existing?.useCount ?: 0L
        )
        // Throws if the database instance has not been set, since it is read with !!.
        DataBaseKT.instance!!.dao3().save(phrase)
        // The mask keeps only bits 8–15 of the last schema mode; for example, 0x0312 becomes
        // 0x0300.
        KeyboardManager.getInstance().switchInputType(ImeModes.lastSchemaMode and 0xff00)
    }

    /**
     * Checks the fields in a fixed order and falls back to the content input when none has focus.
     */
    fun getFocusedInput(): SelectionAwareEditText {
        return when {
            titleInput.isFocused -> titleInput
            categoryInput.isFocused -> categoryInput
            extraInput.isFocused -> extraInput
            else -> contentInput
        }
    }

    /**
     * The text replaces the current selection of the focused field, via that field's
     * replaceSelection.
     */
    fun insertText(text: String) {
        getFocusedInput().replaceSelection(text)
    }

    companion object {
        // First line of the text, trimmed and shortened to 20 characters
        fun summarize(text: String): String {
            val line = text.lineSequence().firstOrNull()?.trim().orEmpty()
            // A line longer than 20 characters keeps its first 20 plus an ellipsis, 21 characters
            // in all; empty text yields an empty string.
            return if (line.length <= 20) line else line.take(20) + "…"
        }
    }
}
