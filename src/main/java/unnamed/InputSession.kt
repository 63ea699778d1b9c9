package unnamed

/**
 * The keyboard session that the candidates bar reads: the panel on show (imeState, set by InputView
 * when KeyboardManager switches), the toolbar menu that is open (null when none), and the AI tab
 * the toolbar offers when there are no candidates.
 */
object InputSession {
    @JvmStatic
    fun get(): InputSession = this

    @JvmField
    var imeState: KeyboardHeightView? = null

    @JvmField
    var menuMode: MenuMode? = null

    @JvmField
    var aiMenuTab: AiMenuTab? = null

    fun imeState(): KeyboardHeightView? = imeState

    fun menuMode(): MenuMode? = menuMode

    fun aiMenuTab(): AiMenuTab? = aiMenuTab

    /** Switches the input mode and shows its keyboard, as a mode key does. */
    fun switchInputMode(mode: Int) {
        ImeModes.setMode(mode, syncEngine = true)
        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
    }
}
