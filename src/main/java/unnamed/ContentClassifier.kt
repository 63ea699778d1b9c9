package unnamed

import java.security.MessageDigest

/** What a clipboard text is, and the hash that tells one clipboard text from another. */
object ContentClassifier {
    enum class ContentType { TEXT }

    /** SHA-256 of the text with its whitespace runs collapsed and its ends trimmed, in lower-case hex. */
    @JvmStatic
    fun fingerprint(text: String): String {
        val normalized = text.trim().replace(Regex("\\s+"), " ")
        return MessageDigest.getInstance("SHA-256").digest(normalized.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    @JvmStatic
    fun classify(text: String): ContentType {
        // Placeholder: Clipboard history and phrases
        return ContentType.TEXT
    }
}

/** The text without control characters (line breaks and tabs stay), trimmed; null when nothing is left. */
fun CharSequence?.sanitizeUserText(): String? =
    this?.toString()?.filter { it == '\n' || it == '\t' || !it.isISOControl() }?.trim()?.takeIf { it.isNotEmpty() }
