package unnamed

/**
 * The keyboards and panels that KeyboardManager shows. createKeyboard picks the panel by ordinal
 * (1-25), so the order is fixed; states without a panel of their own sit at 0 and after 25.
 */
enum class ImeState {
    STATE_IDLE, // 0
    QWERTY, // 1
    LX17, // 2
    T9, // 3
    QWERTYABC, // 4
    HANDWRITING, // 5
    NUMBER, // 6
    CANDIDATES, // 7
    SYMBOL, // 8
    ClipBoard, // 9
    PHRASES, // 10
    TEXTEDIT, // 11
    BANGHUIFU, // 12
    BANGRUNSE, // 13
    HUASHU, // 14
    CAPTURE_ACTIONS, // 15
    CAPTUREPRIVACY, // 16
    BIND, // 17
    AI_RESULT, // 18
    SEARCH, // 19
    VIP, // 20
    SELECTION_ACTIONS, // 21
    SETTINGS, // 22
    INPUT_LAYOUT_ONBOARDING, // 23
    VOICE, // 24
    OFFLINE_TOOLS, // 25
    STROKE,
    MIAOYU;

    companion object {
        /** The input mode (ImeModes) of the keyboard shown last; its high byte names the layout. */
        @JvmStatic
        var inputType: Int = 0
    }
}
