/*
 * Rebuilds the phrase editor's extra field from initials of the typed text, and fills a blank
 * title. afterTextChanged walks the pinyin trie greedily, keeps the longest match starting at each
 * position and appends the first letter of each reading.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher

class PinyinTextWatcher(val editor: PhraseEditorView) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(editable: Editable) {
        val s: String = editable.toString()
        val dict = SettingsDefaults.sharedInstance
        val sb = StringBuilder()
        var i = 0
        while (i < s.length) {
            var c = s[i]
            var t: TrieNode? = dict.pinyinDict
            var v: String? = null
            var j = i
            // Index of the last character covered by the longest match found so far.
            var end = i
            do {
                // Trie children are keyed by the uppercase hex of the UTF-16 code, so 'a' (0x61)
                // looks up "61".
                val charKey = Integer.toHexString(c.code).uppercase()
                t = t!!.children[charKey]
                if (t != null) {
                    val value = t.value
                    if (value != null) {
                        v = value
                        end = j
                    }
                    // After a step, matching continues through next for the following character.
                    t = t.next
                }
                j++
                if (j >= s.length) {
                    break
                }
                c = s[j]
            } while (t != null)
            if (v == null) {
                // Unmatched letters are kept as typed, and other unmatched characters are dropped.
                if (s[i].isLetter()) sb.append(s[i])
            } else {
                // Takes the text between the first '[' and the last ']' and splits it on commas,
                // one entry per reading.
                val v2 = v.substring(
                    v.indexOf("[") + 1,
                    v.lastIndexOf("]")
                ).split(",")
                for (str in v2) {
                    sb.append(str[0])
                    // A single-character match contributes only its first reading, while a longer
                    // match appends one initial per entry.
                    if (i == end) {
                        break
                    }
                }
            }
            // Stops once four or more characters have been collected.
            if (sb.length >= 4) {
                break
            }
            // Resumes after the longest match, and with no match end equals i, so it moves ahead
            // by one.
            i = end + 1
        }
        val pinyinComment = sb.toString().take(32)
        // Leaves the extra field alone while the user is editing it.
        if (!editor.extraInput.hasFocus()) {
            editor.extraInput.setText(pinyinComment)
            editor.extraInput.setSelection(pinyinComment.length)
        }
        // Fill in the title only while it is still blank.
        if (editor.titleInput.text.isNullOrBlank()) {
            val summary = PhraseEditorView.summarize(editable.toString())
            editor.titleInput.setText(summary)
            editor.titleInput.setSelection(summary.length)
        }
    }
}
