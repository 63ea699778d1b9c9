package unnamed

/**
 * The 会聊 box's scenes: ScenePickerView lists them (three a row), the box's scene button shows the
 * chosen one, and StreamClient sends its key with the draft.
 */
enum class ChatScene(val key: String, private val label: String) {
    GENERAL("general", "通用"),
    LOVE("love", "恋爱"),
    FRIEND("friend", "朋友"),
    FAMILY("family", "家人"),
    WORK("work", "职场"),
    CUSTOMER("customer", "客户");

    fun title(): String = label

    companion object {
        fun all(): List<ChatScene> = entries
    }
}
