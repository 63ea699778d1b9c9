package unnamed

/** Where an item of the clipboard/phrase panel comes from: the clipboard table or the phrase table. */
enum class ItemType { CLIPBOARD, PHRASE }
