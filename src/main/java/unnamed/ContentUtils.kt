/*
 * Sorts text into link, number, mixed or plain text, and hashes text so that differently formatted
 * copies compare equal.
 */
package unnamed

import java.security.MessageDigest

object ContentUtils {
    val linkPattern = Regex("(?i)(?:https?://|www\\.)\\S+")
    val numberPattern = Regex("[+\\-]?[0-9][0-9\\s.,:/\\-]*")

    /**
     * Checks run in order, so a link that contains digits is still LINK; "12:30" trims to a full
     * numberPattern match and is NUMBER; "a1" is MIXED.
     */
    fun classify(content: String): ContentType {
        if (linkPattern.containsMatchIn(content)) return ContentType.LINK
        if (numberPattern.matches(content.trim())) return ContentType.NUMBER
        if (content.any { it.isDigit() } && content.any { it.isLetter() }) return ContentType.MIXED
        return ContentType.TEXT
    }

    fun sha256Hex(content: String): String {
        // Line endings are unified and the text trimmed first, so "x\r\n" and "x" give the same
        // hash.
        val s = content.replace("\r\n", "\n").replace('\r', '\n').trim()
        return MessageDigest.getInstance("SHA-256")
            .digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
