/*
 * Holds one dated festival occurrence with its display strings and reminded flag.
 */
package unnamed

data class FestivalOccurrence(
    val festivalCode: String,
    val festivalName: String,
    val epochDay: Long,
    val isoDate: String,
    val displayDate: String,
    val lunarDateStr: String,
    val reminded: Boolean,
)
