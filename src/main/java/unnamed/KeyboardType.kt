package unnamed

/** The kind of panel that KeyboardManager shows, for the toolbar row that marks it. */
enum class KeyboardType {
    BangHuiFu,
    BangRunse,
    Huashu,
    Miaoyu,
    Search,
    Vip,
    Emojicon,
    TextEditor,
    ScreenCapture,
    Capture,
    SelectionActions,
    Huiliao,
    AiExpert,
    OfflineTools,
    VoiceInput,
}
