/*
 * Converts a small Markdown subset into Android spans and line blocks. renderInline walks a string
 * once, appending plain characters to a SpannableStringBuilder. For bold, strikethrough, italic
 * and link markers it recurses on the enclosed text and spans whatever the recursion appended;
 * code is appended as typed and spanned. Colours for links and code come from the ColorScheme.
 * parseLine classifies one line as a heading, quote, list item or paragraph, returning a TextBlock
 * with the marker stripped and a display prefix where one applies.
 */
package unnamed

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan

object MarkdownUtils {
    /**
     * Markers are consumed, and an opener with no closer is emitted as literal text.
     * Exclusive-exclusive spans keep text appended later from inheriting the style.
     */
    fun renderInline(
        builder: SpannableStringBuilder,
        text: String,
        colors: ColorScheme,
    ) {
        var index = 0
        while (index < text.length) {
            // A backslash emits the next character literally
            if (text[index] == '\\' && index + 1 < text.length) {
                builder.append(text[index + 1])
                index += 2
                continue
            }

            // Pairs are checked before a single '*' or '_', so a doubled marker is read as bold
            // rather than as two italic markers.
            val strongMarker = if (text.startsWith("**", index) || text.startsWith("__", index)) text.substring(index, index + 2) else ""
            if (strongMarker.isNotEmpty()) {
                // The closer must be the same pair, so in "**a__" no close is found and "**" is
                // emitted as text.
                val endIndex = text.indexOf(strongMarker, index + 2)
                if (endIndex >= 0) {
                    val start = builder.length
                    renderInline(builder, text.substring(index + 2, endIndex), colors)
                    // The span is skipped when the enclosed text renders to nothing: "****" finds
                    // its closer at index 2, so the content is empty.
                    if (builder.length > start) {
                        builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    index = endIndex + 2
                    continue
                }
                builder.append(strongMarker)
                index += 2
                continue
            }

            if (text.startsWith("~~", index)) {
                val endIndex = text.indexOf("~~", index + 2)
                if (endIndex >= 0) {
                    val start = builder.length
                    renderInline(builder, text.substring(index + 2, endIndex), colors)
                    if (builder.length > start) {
                        builder.setSpan(StrikethroughSpan(), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    index = endIndex + 2
                    continue
                }
                builder.append("~~")
                index += 2
                continue
            }

            // Code content is appended verbatim without recursion, so markers and backslashes
            // inside backticks stay as typed.
            if (text[index] == '`') {
                val endIndex = text.indexOf('`', index + 1)
                if (endIndex >= 0) {
                    val start = builder.length
                    builder.append(text, index + 1, endIndex)
                    if (builder.length > start) {
                        builder.setSpan(TypefaceSpan("monospace"), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    if (builder.length > start) {
                        builder.setSpan(BackgroundColorSpan(colors.codeBackground), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    index = endIndex + 1
                    continue
                }
                builder.append('`')
                index += 1
                continue
            }

            if (text[index] == '[') {
                // A link needs "](" after the "[" and then a ")". The target between them is
                // dropped and only the label is shown, so "[a](b)" emits a coloured, underlined
                // "a" and resumes after ")".
                val labelEnd = text.indexOf("](", index + 1)
                val linkEnd = if (labelEnd >= 0) text.indexOf(')', labelEnd + 2) else -1
                if (labelEnd >= 0 && linkEnd >= 0) {
                    val start = builder.length
                    renderInline(builder, text.substring(index + 1, labelEnd), colors)
                    if (builder.length > start) {
                        builder.setSpan(ForegroundColorSpan(colors.linkColor), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    if (builder.length > start) {
                        builder.setSpan(UnderlineSpan(), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    index = linkEnd + 1
                    continue
                }
                builder.append('[')
                index += 1
                continue
            }

            if (text[index] == '*' || text[index] == '_') {
                val marker = text[index]
                val endIndex = text.indexOf(marker, index + 1)
                // At least one character must sit between the markers, so "*x*" gives italic x. An
                // adjacent or missing closer falls through and the marker is appended as a plain
                // character; "a_b_c" italicises "b".
                if (endIndex > index + 1) {
                    val start = builder.length
                    renderInline(builder, text.substring(index + 1, endIndex), colors)
                    if (builder.length > start) {
                        builder.setSpan(StyleSpan(Typeface.ITALIC), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    index = endIndex + 1
                    continue
                }
            }

            builder.append(text[index])
            index += 1
        }
    }

    /**
     * Matches a leading number, then '.', ')' or '、', then whitespace; for "12) " group 1 is "12".
     */
    val orderedListPattern = Regex("^(\\d+)[.)、]\\s+")

    fun parseLine(s: String): TextBlock {
        // Each stripped leading whitespace character becomes one space, so a tab counts as one
        // column in list prefixes.
        val leadingWhitespace = " ".repeat(s.length - s.trimStart().length)
        val line = s.trimStart()
        val headingLevel = line.takeWhile { it == '#' }
        // Only one to three '#' followed by a space form a heading; "####" or "#x" fall through,
        // ending as a paragraph.
        if (headingLevel.length in 1..3 && line.getOrNull(headingLevel.length) == ' ') {
            val type = when (headingLevel.length) {
                1 -> LineType.HEADING_1
                2 -> LineType.HEADING_2
                else -> LineType.HEADING_3
            }
            return TextBlock(type, line.substring(headingLevel.length + 1))
        }

        // The space is required, so ">x" is a paragraph; quotes drop indentation and get a bar
        // prefix.
        if (line.startsWith("> ")) {
            return TextBlock(LineType.QUOTE, line.substring(2), "│ ")
        }

        // length > 2 requires text after the marker, so a bare "- " stays a paragraph; the bullet
        // prefix keeps the original indent.
        if (line.length > 2 && line[0] in charArrayOf('-', '+', '*') && line[1] == ' ') {
            return TextBlock(LineType.LIST, line.substring(2), "$leadingWhitespace• ")
        }

        // For example, "  3) item" gives LIST text "item" with prefix "  3. ", since ')' and '、'
        // are rewritten as '.'.
        val orderedMatch = orderedListPattern.find(line)
        if (orderedMatch != null) {
            return TextBlock(
                LineType.LIST,
                line.substring(orderedMatch.value.length),
                "$leadingWhitespace${orderedMatch.groupValues[1]}. ",
            )
        }

        // Paragraphs return the untrimmed line, so leading whitespace stays in the text rather
        // than in a prefix.
        return TextBlock(LineType.PARAGRAPH, s)
    }
}
