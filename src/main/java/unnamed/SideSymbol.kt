package unnamed

/**
 * symbolKey and symbolValue can be reassigned after creation; type cannot.
 */
data class SideSymbol(var symbolKey: String, var symbolValue: String, val type: String)
