package unnamed

object CandidateDefaults {
    /**
     * The toolbar row before the saved order is read: the default quick menu (DatabaseCallback.QUICK_MENU)
     * without the festival row, which CandidatesBar adds itself while reminders are pending.
     */
    val defaultVisibleMenuItems: List<MenuMode> = listOf(MenuMode.TextEdit, MenuMode.Huiliao, MenuMode.AiExpert)
}
