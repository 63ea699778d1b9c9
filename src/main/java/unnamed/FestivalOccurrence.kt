package unnamed

/**
 * As a data class, equality, hashCode and copy cover all seven fields.
 */
data class FestivalOccurrence(
    val code: String,
    val name: String,
    val epochDay: Long,
    val dateIso: String,
    val dateLabel: String,
    val lunarLabel: String,
    val appointed: Boolean,
)
