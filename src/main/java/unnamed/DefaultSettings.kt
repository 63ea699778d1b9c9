package unnamed

/**
 * The tasks of 识图 (ScreenshotPanel's cards): each asks an AI tool of AiPresetRegistry about the
 * attached images, with the prompt it sends (the love tool's is DraftResolver's image prompt).
 */
enum class DefaultSettings(val title: String, val description: String, val toolCode: String, val prompt: String) {
    REPLY("帮我回复", "看懂聊天截图，帮你想回复", "love_master", ""),
    SUMMARY("总结内容", "提炼截图里的要点", "universal_ai", "帮我总结这段内容"),
    EXTRACT("提取重点", "找出图片里的关键信息", "universal_ai", "根据图片提取重点");

    companion object {
        /** The task selected when the panel opens. */
        @JvmField
        var defaultInstance: DefaultSettings = REPLY

        val defaultAction: DefaultSettings
            get() = defaultInstance

        fun getDefault(): DefaultSettings = defaultInstance
    }
}
