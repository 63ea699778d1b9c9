/*
 * Parses and expands phrase templates that contain {{name}} placeholders. The four built-in names
 * insert clipboard text, today's date (yyyy-MM-dd), the time (HH:mm), or mark the cursor position.
 * Every other name is a custom field. parseTemplate reports which custom fields a template needs
 * and which built-ins it uses. renderTemplate substitutes the values and collects the custom
 * fields that have no value.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TemplateUtils {
    /**
     * The captured name cannot contain braces and is trimmed later, so "{{ 日期 }}" matches the same
     * as "{{日期}}".
     */
    private val PLACEHOLDER_PATTERN = Regex("""\{\{([^{}]+)\}\}""")
    private val BUILTIN_NAMES = setOf("剪贴板", "日期", "时间", "光标")

    fun parseTemplate(template: String): PhraseTemplateAnalysis {
        val placeholders = PLACEHOLDER_PATTERN.findAll(template)
            .map { it.groupValues[1].trim() }
            .toList()
        // Blank names are dropped and duplicates collapse in order of first appearance. For
        // example, "{{a}}{{b}}{{a}}" yields the fields [a, b].
        val customFieldNames = placeholders
            .filter { it !in BUILTIN_NAMES }
            .filter(String::isNotBlank)
            .distinct()
        return PhraseTemplateAnalysis(
            customFields = customFieldNames.map(::PhraseCustomField),
            usesClipboard = "剪贴板" in placeholders,
            hasCursorMarker = "光标" in placeholders
        )
    }

    fun renderTemplate(
        template: String,
        clipboardText: String?,
        fields: Map<String, String> = emptyMap()
    ): PhraseTemplateExpansion {
        // A single timestamp is used for the whole render, so date and time placeholders always
        // agree.
        val now = System.currentTimeMillis()
        val zone = TimeZone.getDefault()
        val out = StringBuilder()
        val missingFields = linkedSetOf<String>()
        // A value of -1 means no cursor marker has been seen yet.
        var cursorPositionIndex = -1
        var cursor = 0

        PLACEHOLDER_PATTERN.findAll(template).forEach { match ->
            out.append(template, cursor, match.range.first)
            when (val name = match.groupValues[1].trim()) {
                "剪贴板" -> out.append(clipboardText.orEmpty())
                "日期" -> out.append(
                    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply { timeZone = zone }.format(
                        Date(now)
                    )
                )
                "时间" -> out.append(
                    SimpleDateFormat("HH:mm", Locale.CHINA).apply { timeZone = zone }.format(Date(now))
                )
                "光标" -> {
                    // Only the first cursor marker sets the position. Every marker produces no
                    // text.
                    if (cursorPositionIndex < 0) {
                        cursorPositionIndex = out.length
                    }
                }
                else -> {
                    // An unknown or unfilled field renders as nothing and is recorded once, in
                    // first-seen order. Note that a blank placeholder such as "{{ }}" trims to ""
                    // and is looked up here, although parseTemplate drops it.
                    val value = fields[name]
                    if (value == null) {
                        missingFields += name
                    } else {
                        out.append(value)
                    }
                }
            }
            // range.last is inclusive, so +1 resumes right after the closing braces.
            cursor = match.range.last + 1
        }

        out.append(template, cursor, template.length)
        val rendered = out.toString()
        // With no marker, the cursor goes to the end of the text. For example, "Hi {{光标}}!"
        // renders "Hi !" with the cursor at 3.
        val newCursorPosition = if (cursorPositionIndex >= 0) cursorPositionIndex else out.length
        return PhraseTemplateExpansion(
            text = rendered,
            cursor = newCursorPosition,
            missingFields = missingFields.toList()
        )
    }
}
