package unnamed

/** The text without control characters (line breaks and tabs stay), trimmed; null when nothing is left. */
fun CharSequence?.sanitizeUserText(): String? =
    this?.toString()?.filter { it == '\n' || it == '\t' || !it.isISOControl() }?.trim()?.takeIf { it.isNotEmpty() }
