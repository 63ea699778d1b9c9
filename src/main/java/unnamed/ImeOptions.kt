package unnamed

import com.solravex.imemodule.R

/**
 * The input settings (keyPrefs): the Rime options, the double pinyin layout and the automatic
 * Banghuifu reply from the clipboard.
 */
class ImeOptions(settingsManager: SettingsManager) : SharedPrefsPreferenceScreen(settingsManager.preferences) {
    init {
        addHeader(R.string.chinese_input_setting)
    }

    // 简繁切换：开启后 Rime 输出繁体
    val traditionalChinese = addSwitchPreference(
        R.string.setting_jian_fan, "chinese_jian_fan_enable", false
    )

    // 联想输入
    val predictionEnabled = addSwitchPreference(
        R.string.chinese_association, "chinese_association_enable", true
    )

    // 表情候选
    val emojiEnabled = addSwitchPreference(
        R.string.emoji_input, "emoji_input_enable", true
    )

    /**
     * The stored name is the Rime schema suffix, so the schema is "double_pinyin_" + the mode.
     */
    val doublePinyinMode = addListPreference(
        nameId = R.string.double_pinyin_schema_mode,
        key = "double_pinyin_schema_mode",
        defaultValue = DoublePinyinMode.flypy,
        converter = EnumStringConverter(),
        values = listOf(
            DoublePinyinMode.natural,
            DoublePinyinMode.flypy,
            DoublePinyinMode.abc,
            DoublePinyinMode.mspy,
            DoublePinyinMode.sogou,
            DoublePinyinMode.ziguang,
        ),
        valueTextIds = listOf(
            R.string.double_pinyin_natural,
            R.string.double_pinyin_flypy_plus,
            R.string.double_pinyin_abc,
            R.string.double_pinyin_mspy,
            R.string.double_pinyin_sougou,
            R.string.double_pinyin_ziguang,
        ),
    )

    /**
     * The shift key's second icon set (BaseImeController); a stored value with no row of its own.
     */
    val enterIconAlt = BooleanPreference(sharedPreferences, "enter_icon_alt", false).also { items[it.key] = it }

    /** The handwriting tile of the function grid (MenuEntranceAdapter); a stored value with no row of its own. */
    val handWriting = BooleanPreference(sharedPreferences, "hand_writing_enable", false).also { items[it.key] = it }

    // 复制后自动帮回复
    val autoBanghuifuFromClipboard = addSwitchPreference(
        R.string.auto_banghuifu_clipboard, "auto_banghuifu_clipboard_enable", false,
        R.string.auto_banghuifu_clipboard_summary
    )
}
