package unnamed

/**
 * What the enter key does for the current editor (0 newline, 1 search, 2 send, 3 next, 4 done)
 * and the English keyboard's shift state (0 off, 1 once, 2 locked).
 */
class EnterKeyState {
    @Volatile
    var enterAction: Int = 0

    @Volatile
    var shiftState: Int = 0
}
