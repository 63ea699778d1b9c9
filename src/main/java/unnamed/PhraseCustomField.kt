package unnamed

/** A field of a phrase template ({{名字}}) that the user fills in when the phrase is inserted. */
data class PhraseCustomField(val name: String)
