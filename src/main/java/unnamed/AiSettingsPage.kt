/*
 * Builds a settings screen whose rows all read and write the settings manager's shared
 * preferences, each add call binding one row to a key, a default value and a label. Property
 * initializers and init blocks run top to bottom, so rows are registered in the order they are
 * written. The kept handles let other code read a value, as the one-handed direction list does to
 * show itself only while the one-handed switch is on. Three shortcut flags are registered straight
 * into items with no add helper.
 */
package unnamed

import com.solravex.imemodule.R

/**
 * The base screen gets settingsManager.preferences, so every key declared below is stored in that
 * one preferences object.
 */
class AiSettingsPage(settingsManager: SettingsManager) : SharedPrefsPreferenceScreen(settingsManager.preferences) {
    init {
        // This runs before any later property initializer, so the header is registered ahead of
        // every row.
        addHeader(R.string.ai_legacy_entry_settings)
    }

    // 润色入口开关
    val legacyPolishEntry = addSwitchPreference(
        R.string.ai_show_legacy_polish, "show_legacy_polish_entry", false,
        R.string.ai_legacy_entry_summary
    )

    // 话术入口开关
    val legacyHuashuEntry = addSwitchPreference(
        R.string.ai_show_legacy_huashu, "show_legacy_huashu_entry", false,
        R.string.ai_legacy_entry_summary
    )

    // 候选字尺寸（百分比，默认 10%）
    val candidateSizeSetting = addNumberPreference(
        R.string.candidate_size_input_setting, "candidate_size_input_setting", 10, -20, 40,"%", 1
        ,R.string.system_default
    )

    // 启用气泡显示提示
    val keypopupBalloonSetting = addSwitchPreference(
        R.string.keypopup_input_settings, "keyboard_balloon_show_enable", false
    )

    // 长按延迟
    val longPressTimeoutSetting = addNumberPreference(
        R.string.long_press_timeout, "long_press_timeout", 400, 100, 700,"毫秒", 50
        ,R.string.number_400_ms
    )

    // ABC全键盘第一行
   val abcNumberLineSetting = addSwitchPreference(
        R.string.engish_full_keyboard, "keyboard_abc_number_line_enable", false
    )

    // 启用双击输入拼音
    init {
        // The returned handle is not kept, so code here can reach this switch only through its
        // key, which defaults to true.
        addSwitchPreference(
            R.string.keyboard_double_input_key, "keyboard_double_input_pinyin_enable", true
        )
    }

    // 空格滑动移动光标
    val spaceSwipeMoveCursorSetting=addSwitchPreference(
        R.string.space_swipe_move_cursor, "space_swipe_move_cursor", true
    )

    // 英文菜单锁定
    val menuLockEnglishSetting=addSwitchPreference(
        R.string.keyboard_menu_lock_english, "keyboard_menu_lock_english_enable", false
    )

    // 单手模式总开关
    val oneHandedModSetting = addSwitchPreference(
        R.string.keyboard_one_handed_mod, "keyboard_one_handed_mod_enable", false
    )

    // 单手模式方向选择（仅总开关开启时可见）
    val oneHandedModeSetting = addListPreference(
        R.string.keyboard_one_handed_mod, "keyboard_one_handed_mod", TalkMode.LEFT, TalkMode.DEFAULT,
        listOf(TalkMode.LEFT, TalkMode.RIGHT), listOf(R.string.keyboard_one_handed_mod_left, R.string.keyboard_one_handed_mod_right),
        externalShown = { oneHandedModSetting.readValue() }
    )
    /**
     * Defaults to All; the three values and the three labels are passed in matching order.
     */
    val halfWidthSymbolsTipsSetting = addListPreference(R.string.half_width_symbols_tips, "half_width_symbols_tips", KeyboardLayoutState.All, KeyboardLayoutState.DEFAULT,
                listOf(KeyboardLayoutState.All,
        KeyboardLayoutState.OnlyUsed,
        KeyboardLayoutState.None), listOf(
                R.string.half_width_symbols_tips_all,
        R.string.half_width_symbols_tips_only_used,
        R.string.half_width_symbols_tips_none,
            ))


    /** The function grid's tiles for these shortcuts (MenuEntranceAdapter); stored values with no row of their own. */
    val voiceInput = BooleanPreference(sharedPreferences, "shortcut_voice_input", false).also { items[it.key] = it }
    /**
     * Assigning into items by key means a later entry with the same key would replace this one.
     */
    val aiGpt = BooleanPreference(sharedPreferences, "shortcut_ai_gpt", false).also { items[it.key] = it }
    val handNumberInput = BooleanPreference(sharedPreferences, "shortcut_hand_number_input", false).also { items[it.key] = it }
}
