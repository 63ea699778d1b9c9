package unnamed

/** The filter chips of the clipboard panel; TEXT..MIXED match ContentType's names. */
enum class FilterType(val label: String) {
    ALL("全部"),
    PINNED("置顶"),
    TEXT("文本"),
    LINK("链接"),
    NUMBER("数字"),
    MIXED("混合内容"),
}
