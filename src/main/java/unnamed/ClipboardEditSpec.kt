package unnamed

/**
 * What the keyboard's edit box was opened for (a search of the clipboard/phrase panel, a clipboard
 * edit, a template field): the panel mode and search text to go back to when it closes.
 */
interface ClipboardEditSpec {
    val returnMode: MenuMode
    val returnQuery: String
}
