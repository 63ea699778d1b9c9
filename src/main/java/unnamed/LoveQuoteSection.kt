/*
 * Groups a list of strings under one Category.
 */
package unnamed

data class LoveQuoteSection(
    val category: Category,
    val items: List<String>,
)
