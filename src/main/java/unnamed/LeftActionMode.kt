package unnamed

/**
 * The candidates bar's left button: the function grid while the keyboard is idle, otherwise a return to the
 * input keyboard. The level picks the button's drawable in its level-list.
 */
enum class LeftActionMode(val level: Int, val targetMode: MenuMode) {
    SETTINGS(0, MenuMode.FunctionMenu),
    RETURN_INPUT(1, MenuMode.Quit),
}
