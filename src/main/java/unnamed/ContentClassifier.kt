package unnamed

import java.security.MessageDigest

/** What a clipboard text is, and the hash that tells one clipboard text from another. */
object ContentClassifier {
    enum class ContentType { TEXT, LINK, NUMBER, MIXED }

    private val LINK_PATTERN = Regex("""(?i)(?:https?://|www\.)[^\s]+""")
    private val NUMBER_PATTERN = Regex("""[+\-]?[\d\s.,:/()\-]*\d[\d\s.,:/()\-]*""")
    private val DIGIT_RUN = Regex("""\d{3,}""")

    /** SHA-256 of the text with its whitespace runs collapsed and its ends trimmed, in lower-case hex. */
    @JvmStatic
    fun fingerprint(text: String): String {
        val normalized = text.trim().replace(Regex("\\s+"), " ")
        return MessageDigest.getInstance("SHA-256").digest(normalized.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * LINK: the text is one link; NUMBER: only digits and number punctuation (phone numbers,
     * amounts, dates); MIXED: a link or a run of 3+ digits amid other text; TEXT otherwise.
     */
    @JvmStatic
    fun classify(text: String): ContentType {
        val trimmed = text.trim()
        val link = LINK_PATTERN.find(trimmed)
        return when {
            link != null && link.value.length == trimmed.length -> ContentType.LINK
            NUMBER_PATTERN.matches(trimmed) -> ContentType.NUMBER
            link != null || DIGIT_RUN.containsMatchIn(trimmed) -> ContentType.MIXED
            else -> ContentType.TEXT
        }
    }
}

/** The text without control characters (line breaks and tabs stay), trimmed; null when nothing is left. */
fun CharSequence?.sanitizeUserText(): String? =
    this?.toString()?.filter { it == '\n' || it == '\t' || !it.isISOControl() }?.trim()?.takeIf { it.isNotEmpty() }
