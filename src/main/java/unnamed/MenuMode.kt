package unnamed

/**
 * The toolbar, function-grid and panel entries. The position of each value is its id:
 * MenuActionDispatcher and CandidateMenuAdapter match entries by ordinal, so values are only ever
 * added at the end. The name is what the skbfun table and the toolbar order store.
 */
enum class MenuMode {
    SwitchKeyboard, // 0: the keyboard-layout picker in the function grid
    Quit, // 1: leaves the open panel and returns to the input keyboard
    KeyboardHeight, // 2
    DarkTheme, // 3
    Feedback, // 4
    Mnemonic, // 5
    JianFan, // 6
    NumberRow, // 7
    KeyAnimation, // 8
    CandidatesMore, // 9
    KeySound, // 10
    FlowerTypeface, // 11
    PredictiveInput, // 12
    HandWriting, // 13
    Custom, // 14: edit the quick menu
    FunctionMenu, // 15: opens the function grid
    Settings, // 16: the settings app
    FloatKeyboard, // 17
    OneHanded, // 18
    PinyinT9, // 19
    Pinyin26Jian, // 20
    PinyinLx17, // 21
    PinyinHandWriting, // 22
    Pinyin26Double, // 23
    PinyinStroke, // 24
    ClipBoard, // 25
    ClearClipBoard, // 26
    Phrases, // 27
    LockClipBoard, // 28
    CloseSKB, // 29
    Emojicon, // 30
    Emoticon, // 31
    FlowerText, // 32
    TextEdit, // 33
    Banghuifu, // 34
    Translate, // 35
    AiExpert, // 36
    Huiliao, // 37
    Huashu, // 38
    BangRunse, // 39
    Miaoyu, // 40
    FestivalReminder, // 41
    AddMiaoyu, // 42
    Renshepaixu, // 43
    Market, // 44
    Vip, // 45
    Qinmidu, // 46
    Search, // 47
    Capture, // 48
    Model, // 49
    CapturePrivacy, // 50
    SelectionActions, // 51
    Undo, // 52
    Redo, // 53
    VoiceInput, // 54
    OfflineTools, // 55
    MoreMenu,
    AddPhrases,
    Forrumen,
    ImageUnderstanding,
    Polish,
    Ai_GPT,
    Copy,
    Paste,
    Dictation,
    Dismiss,
    Emoji,
    English,
    ExpertPicker,
    Float,
    Folders,
    Format,
    HandNumberInput,
    LayoutSwitch,
    LeftHandMode,
    Numeric,
    Pinyin,
    RimeSchema,
    SplitLayout,
    Symbol,
    Symbols,
    Thesaurus,
    Twenty9Input;

    companion object {
        /** A stored name that no longer exists gives null. */
        @JvmStatic
        fun fromName(name: String?): MenuMode? = entries.firstOrNull { it.name == name }
    }
}
