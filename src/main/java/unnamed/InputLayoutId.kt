package unnamed

/** The keyboard layouts that the layout picker offers (InputModeSwitcher.buildKeyboardOptions). */
enum class InputLayoutId {
    T9,
    QWERTY,
    HANDWRITING,
    STROKE,
    DOUBLE_PINYIN,
    LX17,
}
