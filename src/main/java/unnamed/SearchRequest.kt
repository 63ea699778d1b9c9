/*
 * Holds the mode and query to return to. toString labels it "Search" rather than using the class
 * name.
 */
package unnamed

data class SearchRequest(
        override val returnMode: MenuMode,
        override val returnQuery: String
    ) : ClipboardEditSpec {
    override fun toString(): String {
        return "Search(returnMode=$returnMode, returnQuery=$returnQuery)"
    }
}
