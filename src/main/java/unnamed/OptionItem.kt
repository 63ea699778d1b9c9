package unnamed

/** One choice of GreetingOptions: the id sent to the server, its label and its emoji. */
data class OptionItem(val id: String, val label: String, val emoji: String)
