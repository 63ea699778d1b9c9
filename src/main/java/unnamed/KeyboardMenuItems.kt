/*
 * Builds one shared table that maps each keyboard menu mode to its display entry: a label read
 * from the app context, a drawable icon and the mode itself. Lookups go by mode key, and each
 * label is resolved once, when the table is first created.
 */
package unnamed

import com.solravex.imemodule.R
import com.solravex.imemodule.application.ImeSdkApplication

/**
 * Kotlin initializes this object the first time any of its members is touched, so
 * ImeSdkApplication.context must already hold a usable context at that point. Every label is read
 * through getString only once, during that initialization. A locale change after that leaves the
 * stored strings as they were, because the object is not initialized again while the process
 * lives.
 */
object KeyboardMenuItems {
    /**
     * This is a mutable HashMap behind a val: the reference can't be replaced, but a put or remove
     * by any caller changes the menu for every reader. hashMapOf promises no iteration order, so a
     * caller that needs a fixed menu order must supply it. Each key appears once, and each entry's
     * third argument repeats its key. Several entries share a resource: AiExpert, FestivalReminder
     * and Huiliao share an icon, and so do TextEdit and SelectionActions, and AddPhrases and
     * AddMiaoyu. Miaoyu and AddMiaoyu share a label, so only the key tells them apart.
     */
    val menuItems = hashMapOf<MenuMode, SkbMenuEntry>(
        MenuMode.Emojicon to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.emoji_setting), R.drawable.ic_menu_emoji, MenuMode.Emojicon),
        MenuMode.SwitchKeyboard to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.changeKeyboard), R.drawable.ic_menu_keyboard, MenuMode.SwitchKeyboard),
        MenuMode.KeyboardHeight to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.setting_ime_keyboard_height), R.drawable.ic_menu_height, MenuMode.KeyboardHeight),
        MenuMode.ClipBoard to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.clipboard), R.drawable.ic_menu_clipboard, MenuMode.ClipBoard),
        MenuMode.Phrases to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.phrases), R.drawable.ic_menu_phrases, MenuMode.Phrases),
        MenuMode.DarkTheme to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.keyboard_theme_night), R.drawable.ic_menu_dark, MenuMode.DarkTheme),
        MenuMode.Feedback to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.keyboard_feedback), R.drawable.ic_menu_touch, MenuMode.Feedback),
        MenuMode.OneHanded to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.keyboard_one_handed_mod), R.drawable.ic_menu_one_hand, MenuMode.OneHanded),
        MenuMode.NumberRow to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.engish_full_keyboard), R.drawable.ic_menu_shuzihang, MenuMode.NumberRow),
        MenuMode.JianFan to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.setting_jian_fan), R.drawable.ic_menu_fanti, MenuMode.JianFan),
        MenuMode.Mnemonic to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.keyboard_mnemonic_show), R.drawable.ic_menu_mnemonic, MenuMode.Mnemonic),
        MenuMode.FloatKeyboard to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.keyboard_menu_float), R.drawable.ic_menu_float, MenuMode.FloatKeyboard),
        MenuMode.FlowerTypeface to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.keyboard_flower_typeface), R.drawable.ic_menu_flower, MenuMode.FlowerTypeface),
        MenuMode.Custom to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.skb_item_custom), R.drawable.ic_menu_custom, MenuMode.Custom),
        MenuMode.Settings to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.skb_item_settings), R.drawable.ic_menu_setting, MenuMode.Settings),
        MenuMode.CloseSKB to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.keyboard_iv_menu_close), R.drawable.ic_menu_arrow_down, MenuMode.CloseSKB),
        MenuMode.ClearClipBoard to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.clipboard_clear), R.drawable.ic_menu_delete, MenuMode.ClearClipBoard),
        MenuMode.Emoticon to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.emoticons), R.drawable.ic_menu_emoji_emoticons, MenuMode.Emoticon),
        MenuMode.AddPhrases to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.add_phrases), R.drawable.ic_menu_plus, MenuMode.AddPhrases),
        MenuMode.LockClipBoard to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.lock_view), R.drawable.icon_symbol_lock, MenuMode.LockClipBoard),
        MenuMode.TextEdit to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.menu_text_edit), R.drawable.ic_menu_cursor_icon, MenuMode.TextEdit),
        MenuMode.Banghuifu to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.banghuifu), R.drawable.ic_menu_bangliao, MenuMode.Banghuifu),
        MenuMode.Huiliao to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.huiliao), R.drawable.ic_menu_huiliao, MenuMode.Huiliao),
        MenuMode.AiExpert to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.ai_expert_menu), R.drawable.ic_menu_huiliao, MenuMode.AiExpert),
        MenuMode.FestivalReminder to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.ai_expert_festival_reminder), R.drawable.ic_menu_huiliao, MenuMode.FestivalReminder),
        MenuMode.BangRunse to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.bangrunse), R.drawable.ic_menu_runse, MenuMode.BangRunse),
        MenuMode.Huashu to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.huashu), R.drawable.ic_menu_huashu, MenuMode.Huashu),
        MenuMode.Miaoyu to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.miaoyu), R.drawable.ic_menu_miaoyu, MenuMode.Miaoyu),
        MenuMode.Translate to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.translate), R.drawable.ic_menu_language, MenuMode.Translate),
        MenuMode.AddMiaoyu to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.miaoyu), R.drawable.ic_menu_plus, MenuMode.AddMiaoyu),
        MenuMode.Market to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.rensheshichang), R.drawable.ic_menu_market, MenuMode.Market),
        MenuMode.Renshepaixu to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.renshepaixu), R.drawable.ic_menu_sort, MenuMode.Renshepaixu),
        MenuMode.Vip to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.vip), R.drawable.ic_menu_vip, MenuMode.Vip),
        MenuMode.Qinmidu to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.qinmidu), R.drawable.ic_menu_love, MenuMode.Qinmidu),
        MenuMode.Search to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.search), R.drawable.ic_menu_search, MenuMode.Search),
        MenuMode.Capture to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.capture), R.drawable.ic_menu_shi, MenuMode.Capture),
        MenuMode.Model to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.model), R.drawable.ic_menu_model, MenuMode.Model),
        MenuMode.SelectionActions to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.selection_actions), R.drawable.ic_menu_cursor_icon, MenuMode.SelectionActions),
        MenuMode.Undo to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.undo), R.drawable.ic_menu_undo, MenuMode.Undo),
        MenuMode.Redo to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.redo), R.drawable.ic_menu_redo, MenuMode.Redo),
        MenuMode.VoiceInput to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.voice_input), R.drawable.ic_menu_voice, MenuMode.VoiceInput),
        MenuMode.OfflineTools to SkbMenuEntry(ImeSdkApplication.context.getString(R.string.offline_tools), R.drawable.ic_menu_tools, MenuMode.OfflineTools),
    )
}
