/*
 * Maps menu modes to short display labels and keeps a fixed set of supported modes.
 */
package unnamed

object ModeLabels {
    val supportedModes: Set<MenuMode> = setOf(
            MenuMode.Huiliao,
            MenuMode.AiExpert,
            MenuMode.FestivalReminder,
            MenuMode.Capture,
            MenuMode.Translate,
            MenuMode.SelectionActions)

    /**
     * Modes without a branch fall back to Huiliao's label; for example, SelectionActions, though
     * supported, returns 会聊.
     */
    fun getModeLabel(mode: MenuMode): String {
        when (mode) {
            MenuMode.Translate -> return "翻译"
            MenuMode.Capture -> return "识图"
            MenuMode.Polish -> return "优化"
            MenuMode.AiExpert -> return "AI"
            MenuMode.FestivalReminder -> return "祝福"
            MenuMode.Huiliao -> return "会聊"
            else -> return "会聊"
        }
    }
}
