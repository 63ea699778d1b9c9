package unnamed

/**
 * A target language of the translation bar: the name its chip shows and the code that the
 * translation request sends (and that InputPreferences.translationTargetLanguage keeps).
 */
enum class Language(@get:JvmName("code") val code: String, val displayName: String) {
    ENGLISH("en", "英语"),
    SIMPLIFIED_CHINESE("zh", "简体中文"),
    TRADITIONAL_CHINESE("zh-TW", "繁体中文"),
    JAPANESE("ja", "日语"),
    KOREAN("ko", "韩语");

    companion object {
        /** translation_target_language's default, "en". */
        val default: Language
            get() = ENGLISH
    }
}
