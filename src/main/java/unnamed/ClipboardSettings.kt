/*
 * Declares the clipboard preference screen, with each entry stored in the SettingsManager's shared
 * preferences under its key. The master switch clipboard_enable gates every other entry through
 * its isEnabled lambda, and the suggestion timeout also needs clipboard_suggestion on. The
 * retention limit steps by 10 from 10 to 110, which gives eleven choices with 50 as the default.
 */
package unnamed

import com.solravex.imemodule.R

class ClipboardSettings(d: SettingsManager) : SharedPrefsPreferenceScreen(d.preferences) {

    val clipboardEnabled = addSwitchPreference(
        nameId = R.string.clipboard_listening,
        key = "clipboard_enable",
        defaultValue = true,
    )

    // 剪贴板保留
    val clipboardLimit = addNumberPreference(
        nameId = R.string.clipboard_limit,
        key = "clipboard_limit",
        defaultValue = 50,
        min = 10,
        max = 110,
        step = 10,
        unit = "条",
        displayFormatRes = R.string.num_50,
        isEnabled = { clipboardEnabled.readValue() }
    )

    /**
     * Whether clipboard items appear in the candidate area; the timeout entry below is enabled
     * only while this and the master switch are both on.
     */
    val clipboardSuggestion = addSwitchPreference(
        nameId = R.string.clipboard_suggestion,
        key = "clipboard_suggestion",
        defaultValue = true,
        isEnabled = { clipboardEnabled.readValue() }
    )

    // 剪贴板(候选区)显示时间
    val clipboardSuggestionItemTimeout = addNumberPreference(
        nameId = R.string.clipboard_suggestion_timeout,
        key = "clipboard_item_timeout",
        defaultValue = 30,
        min = 10,
        max = 200,
        unit = "秒",
        isEnabled = { clipboardEnabled.readValue() && clipboardSuggestion.readValue() }
    )

    /**
     * The three layout modes are listed in the same order as their three label strings, and the
     * value is stored through ClipboardLayoutMode.converter.
     */
    val layoutMode = addListPreference(
        nameId = R.string.clipboard_layout_compact_mode,
        key = "clipboard_layout_mode",
        defaultValue = ClipboardLayoutMode.ListView,
        converter = ClipboardLayoutMode.converter,
        values = listOf(
            ClipboardLayoutMode.ListView,      // 紧凑列表（默认）
            ClipboardLayoutMode.GridView,      // 网格视图
            ClipboardLayoutMode.FlexboxView    // 流式布局
        ),
        valueTextIds = listOf(
            R.string.clipboard_layout_mode_list,
            R.string.clipboard_layout_mode_grid,
            R.string.clipboard_layout_mode_flexbox
        ),
        isEnabled = { clipboardEnabled.readValue() }
    )
}
