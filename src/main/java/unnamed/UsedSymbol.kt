package unnamed

data class UsedSymbol(
    val symbol: String,
    val type: String = "symbol",
    val time: Long = System.currentTimeMillis()
)
