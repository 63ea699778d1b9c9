package unnamed

/** A keyboard with a side column of symbols or pinyin prefixes that follows the candidates. */
interface PrefixHost {
    fun updateSymbolListView()
}
