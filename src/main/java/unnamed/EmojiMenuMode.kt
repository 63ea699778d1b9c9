package unnamed

/**
 * What EmojiPanel shows: emoji (the toolbar's 表情), emoticons (颜文字) or symbols (the keyboards'
 * 符号 key). The recently used group of Symbol is stored apart from the other two.
 */
enum class EmojiMenuMode {
    Emojicon,
    Emoticon,
    Symbol,
}
