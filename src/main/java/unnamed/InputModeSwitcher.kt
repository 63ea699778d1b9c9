/*
 * Switches between the Chinese input layouts. switchMode turns a layout option into mode flags and
 * an optional schema through buildModeConfig, stores them in the layout preferences and applies
 * the flags through ImeModes. It then drops the cached keyboards, resets the InputView to idle and
 * switches the keyboard type. During AI-expert editing it keeps the AI mode marked and may end a
 * pending capture instead of refreshing the candidate bar. buildKeyboardOptions lists the
 * selectable layouts for a menu.
 */
package unnamed

import com.solravex.imemodule.R

object InputModeSwitcher {

    @JvmStatic
    fun switchMode(inputView: InputView, option: InputLayoutOption) {
        // Read once up front, so the same value drives both activeAiMode and the final branch.
        val aiExpertEditing = inputView.isAiExpertEditing()

        val doublePinyinMode = SettingsManager.getInstance().keyPrefs.doublePinyinMode.get() as DoublePinyinMode
        val config = buildModeConfig(option.id, doublePinyinMode)
        val modeState = SettingsManager.getInstance().layoutPrefs
        modeState.pinyinMode.setValue(config.flags)
        modeState.defaultInputMode.setValue(config.flags)
        // Handwriting has no schema, so the stored Rime input mode keeps its previous value.
        config.schema?.let { modeState.rimeInputMode.setValue(it) }
        // KeyboardManager.instance is created lazily here and again before each later use.
        if (KeyboardManager.instance == null) {
            KeyboardManager.instance = KeyboardManager()
        }
        KeyboardManager.instance!!.activeAiMode = if (aiExpertEditing) MenuMode.AiExpert else null
        ImeModes.setMode(config.flags, true)
        KeyboardLayouts.getInstance().invalidateCache()
        if (KeyboardManager.instance == null) {
            KeyboardManager.instance = KeyboardManager()
        }
        KeyboardManager.instance!!.clearCache()
        inputView.resetToIdle(CommitReason.SCHEMA_CHANGE)

        inputView.refreshCandidates()
        if (inputView.hasSelectionAll) {
            inputView.hasSelectionAll = false
        }
        inputView.state = ImeState.STATE_IDLE

        if (KeyboardManager.instance == null) {
            KeyboardManager.instance = KeyboardManager()
        }
        // The mask 65280 (0xFF00) keeps bits 8–15, so a value of 0x1011 becomes 0x1000 and the low
        // 0x11 flag bits are dropped.
        KeyboardManager.instance!!.switchInputType(ImeModes.lastSchemaMode and 65280)

        if (!aiExpertEditing) {
            inputView.mSkbCandidatesBarView.refresh()
        } else if (inputView.aiExpertActive && inputView.capturePending) {
            val cloudKeyboardState = inputView.cloudKeyboardState
            if (KeyboardManager.instance == null) {
                KeyboardManager.instance = KeyboardManager()
            }
            cloudKeyboardState.setTarget(KeyboardManager.instance!!.currentKeyboardName())
            cloudKeyboardState.setSurface(SurfaceState.NONE)
            inputView.endCapture(false)
        }
    }

    @JvmStatic
    fun buildKeyboardOptions(): List<InputLayoutOption> {
        val doublePinyinMode = SettingsManager.getInstance().keyPrefs.doublePinyinMode.get() as DoublePinyinMode
        // The double-pinyin title is chosen when the list is built, so it reflects the variant
        // stored at that moment.
        val doublePinyinTitleRes = when (doublePinyinMode) {
            DoublePinyinMode.natural -> R.string.double_pinyin_natural
            DoublePinyinMode.flypy -> R.string.double_pinyin_flypy_plus
            DoublePinyinMode.abc -> R.string.double_pinyin_abc
            DoublePinyinMode.mspy -> R.string.double_pinyin_mspy
            DoublePinyinMode.sogou -> R.string.double_pinyin_sougou
            DoublePinyinMode.ziguang -> R.string.double_pinyin_ziguang
        }
        // All six entries are non-null, so every option always appears, in this order.
        return listOfNotNull(
            InputLayoutOption(
                id = InputLayoutId.T9,
                titleRes = R.string.keyboard_name_t9,
                iconRes = R.drawable.selece_input_mode_py9,
                menuMode = MenuMode.PinyinT9,
            ),
            InputLayoutOption(
                id = InputLayoutId.QWERTY,
                titleRes = R.string.keyboard_name_cn26,
                iconRes = R.drawable.selece_input_mode_py26,
                menuMode = MenuMode.Pinyin26Jian,
            ),
            InputLayoutOption(
                id = InputLayoutId.HANDWRITING,
                titleRes = R.string.keyboard_name_hand,
                iconRes = R.drawable.selece_input_mode_handwriting,
                menuMode = MenuMode.PinyinHandWriting,
            ),
            InputLayoutOption(
                id = InputLayoutId.STROKE,
                titleRes = R.string.keyboard_name_stroke,
                iconRes = R.drawable.selece_input_mode_stroke,
                menuMode = MenuMode.PinyinStroke,
            ),
            InputLayoutOption(
                id = InputLayoutId.DOUBLE_PINYIN,
                titleRes = doublePinyinTitleRes,
                iconRes = R.drawable.selece_input_mode_dpy26,
                menuMode = MenuMode.Pinyin26Double,
            ),
            InputLayoutOption(
                id = InputLayoutId.LX17,
                titleRes = R.string.keyboard_name_pinyin_lx_17,
                iconRes = R.drawable.selece_input_mode_lx17,
                menuMode = MenuMode.PinyinLx17,
            ),
        )
    }

    @JvmStatic
    fun buildModeConfig(id: InputLayoutId, doublePinyinMode: DoublePinyinMode): ModeConfig {
        // QWERTY and double pinyin share mode 0x1000 and differ only in schema. With the default
        // enum toString, flypy gives double_pinyin_flypy.
        val (mode, schema) = when (id) {
            InputLayoutId.T9 -> 0x2000 to "t9_pinyin"
            InputLayoutId.QWERTY -> 0x1000 to "pinyin"
            InputLayoutId.HANDWRITING -> 0x3000 to null
            InputLayoutId.STROKE -> 0x7000 to "stroke"
            InputLayoutId.DOUBLE_PINYIN -> 0x1000 to "double_pinyin_$doublePinyinMode"
            InputLayoutId.LX17 -> 0x6000 to "double_pinyin_ls17"
        }
        // 0x11 is OR-ed into every mode, so T9 yields flags 0x2011.
        return ModeConfig(mode or 0x11, schema)
    }
}
