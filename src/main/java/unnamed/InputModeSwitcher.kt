package unnamed

import com.solravex.imemodule.R

object InputModeSwitcher {

    @JvmStatic
    fun switchMode(inputView: InputView, option: InputLayoutOption) {
        // Read before any state changes, so the final branch reflects whether AI expert editing
        // was active when the switch started.
        val aiExpertEditing = inputView.isAiExpertEditing()

        val doublePinyinMode = ImeComponents.instance!!.settings.doublePinyinMode.get() as DoublePinyinMode
        // The flags are the layout's mode bits OR'd with 0x11, and the schema may be null.
        val config = buildModeConfig(option.id, doublePinyinMode)
        val modeState = ImeComponents.instance!!.modeState
        modeState.inputMode.set(config.flags)
        modeState.lastInputMode.set(config.flags)
        // Handwriting has no schema, so schemaId keeps whatever value it already held.
        config.schema?.let { modeState.schemaId.set(it) }
        // The controller is created on demand, and each later use repeats the null check before
        // dereferencing it.
        if (KeyboardController.instance == null) {
            KeyboardController.instance = KeyboardController()
        }
        KeyboardController.instance!!.activeAiMode = if (aiExpertEditing) MenuMode.AiExpert else null
        ImeModes.selectSchemaMode(config.flags, true)
        // The stored layout selections are cleared while holding LayoutLock.
        synchronized(LayoutLock.get()) {
            KeyboardLayouts.storedSelections.clear()
        }
        if (KeyboardController.instance == null) {
            KeyboardController.instance = KeyboardController()
        }
        KeyboardController.instance!!.clearCache()
        inputView.applyCommitReason(CommitReason.SCHEMA_CHANGE)

        inputView.updateDecodingInfo()
        if (inputView.hasSelectionAll) {
            inputView.hasSelectionAll = false
        }
        inputView.state = ImeState.STATE_IDLE

        if (KeyboardController.instance == null) {
            KeyboardController.instance = KeyboardController()
        }
        // The mask 65280 (0xFF00) keeps only the high byte. For example, 0x2011 becomes 0x2000,
        // dropping the low 0x11 flags.
        KeyboardController.instance!!.switchInputType(ImeModes.lastSchemaMode and 65280)

        // Outside AI expert editing, only the candidate bar is refreshed. Inside it, capture ends
        // only when the session is alive and recording, with the current keyboard name as its
        // target.
        if (!aiExpertEditing) {
            inputView.mSkbCandidatesBarView.refresh()
        } else if (inputView.isAiExpertSessionAlive && inputView.isAiExpertRecordingActive) {
            val cloudKeyboardState = inputView.cloudKeyboardState
            if (KeyboardController.instance == null) {
                KeyboardController.instance = KeyboardController()
            }
            cloudKeyboardState.targetKeyboard = KeyboardController.instance!!.getCurrentKeyboardName()
            cloudKeyboardState.targetKeyboardType = TargetKeyboardType.NONE
            inputView.endCapture(false)
        }
    }

    @JvmStatic
    fun buildKeyboardOptions(): List<InputLayoutOption> {
        val doublePinyinMode = ImeComponents.instance!!.settings.doublePinyinMode.get() as DoublePinyinMode
        // This is exhaustive over DoublePinyinMode, so a new mode needs a title string here.
        val doublePinyinTitleRes = when (doublePinyinMode) {
            DoublePinyinMode.NATURAL -> R.string.double_pinyin_natural
            DoublePinyinMode.FLYPY_PLUS -> R.string.double_pinyin_flypy_plus
            DoublePinyinMode.ABC -> R.string.double_pinyin_abc
            DoublePinyinMode.MSPY -> R.string.double_pinyin_mspy
            DoublePinyinMode.SOUGOU -> R.string.double_pinyin_sougou
            DoublePinyinMode.ZIGUANG -> R.string.double_pinyin_ziguang
        }
        // Every entry is non-null, so all six options are always returned in this order.
        return listOfNotNull(
            InputLayoutOption(
                id = LayoutId.T9,
                titleRes = R.string.keyboard_name_t9,
                flagRes = R.drawable.selece_input_mode_py9,
                menuMode = MenuMode.PinyinT9,
            ),
            InputLayoutOption(
                id = LayoutId.QWERTY,
                titleRes = R.string.keyboard_name_cn26,
                flagRes = R.drawable.selece_input_mode_py26,
                menuMode = MenuMode.Pinyin26Jian,
            ),
            InputLayoutOption(
                id = LayoutId.HANDWRITING,
                titleRes = R.string.keyboard_name_hand,
                flagRes = R.drawable.selece_input_mode_handwriting,
                menuMode = MenuMode.PinyinHandWriting,
            ),
            InputLayoutOption(
                id = LayoutId.STROKE,
                titleRes = R.string.keyboard_name_stroke,
                flagRes = R.drawable.selece_input_mode_stroke,
                menuMode = MenuMode.PinyinStroke,
            ),
            InputLayoutOption(
                id = LayoutId.DOUBLE_PINYIN,
                titleRes = doublePinyinTitleRes,
                flagRes = R.drawable.selece_input_mode_dpy26,
                menuMode = MenuMode.Pinyin26Double,
            ),
            InputLayoutOption(
                id = LayoutId.LX17,
                titleRes = R.string.keyboard_name_pinyin_lx_17,
                flagRes = R.drawable.selece_input_mode_lx17,
                menuMode = MenuMode.PinyinLx17,
            ),
        )
    }

    @JvmStatic
    fun buildModeConfig(id: LayoutId, doublePinyinMode: DoublePinyinMode): ModeConfig {
        val (mode, schema) = when (id) {
            LayoutId.T9 -> 0x2000 to "t9_pinyin"
            LayoutId.QWERTY -> 0x1000 to "pinyin"
            LayoutId.HANDWRITING -> 0x3000 to null
            LayoutId.STROKE -> 0x7000 to "stroke"
            // The schema name embeds the enum's string form. QWERTY shares the 0x1000 bits and
            // differs only by schema.
            LayoutId.DOUBLE_PINYIN -> 0x1000 to "double_pinyin_$doublePinyinMode"
            LayoutId.LX17 -> 0x6000 to "double_pinyin_ls17"
        }
        // The 0x11 bits are added to every layout. For example, T9 gives 0x2000 or 0x11 = 0x2011.
        return ModeConfig(mode or 0x11, schema)
    }
}
