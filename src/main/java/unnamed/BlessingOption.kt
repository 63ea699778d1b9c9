package unnamed

/**
 * 祝福选项
 * @property code 祝福码
 * @property title 祝福标题
 * @property emoji 祝福表情符号
 */
data class BlessingOption(
    val code: String,    // 祝福码
    val title: String,   // 祝福标题
    val emoji: String    // 表情符号
)
