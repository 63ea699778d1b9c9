/*
 * Tracks the keyboard's input mode as a packed integer, chooses it from the focused editor or from
 * mode-switch commands, and keeps the engine's schema in step. Every change goes through setMode,
 * which saves pinyin and English modes in lastSchemaMode and the pinyinMode preference. Schema
 * loading is asynchronous: setSchema marks a schema pending under a lock, and clearSchemaPending
 * settles it when the engine reports back.
 */
package unnamed

import android.text.InputType
import android.util.Log
import android.view.inputmethod.EditorInfo

import com.luck.inputcore.core.Kernel

object ImeModes {
    /**
     * Read from settings on first access to ImeModes, so SettingsManager.instance must already be
     * set or the !! throws.
     */
    var currentMode: Int =
        SettingsManager.instance!!.layoutPrefs.pinyinMode.getValue()
    var lastSchemaMode: Int = 0
    /**
     * Time of the last -1 command, used to detect a second tap within 300 ms.
     */
    var lastEnterTime = 0L

    val schemaState = SchemaPair()
    val enterKeyState = EnterKeyState()

    /**
     * Keeps only the high byte of the last saved mode, e.g. 16416 (0x4020) gives 16384.
     */
    fun getMode(): Int {
        return lastSchemaMode and 0xFF00
    }

    fun getModeMask(): Int {
        return currentMode and 0xFF00
    }

    fun isChineseMode(): Boolean {
        val modeWithLanguage = currentMode and 0xFFF0
        return modeWithLanguage == 8208 || modeWithLanguage == 28688
    }

    fun isPinyinMode(): Boolean {
        return (currentMode and 0x00F0) == 16
    }

    fun isSymbolMode(): Boolean {
        return (currentMode and 0xFFF0) == 12304
    }

    fun isEnglishMode(): Boolean {
        return (currentMode and 0x00F0) == 32
    }

    fun isNumberMode(): Boolean {
        return (currentMode and 0xFF00) == 20480
    }

    fun syncModeFromEngine() {
        if (isPinyinMode() || isEnglishMode()) {
            return
        }
        val preferred = SettingsManager.instance!!.layoutPrefs.defaultInputMode.getValue()
        // The last saved mode is reused only if its 0x00F0 bits are 16 or 32; otherwise the
        // default-mode preference is used, and a result of 0 changes nothing.
        val restored = when (lastSchemaMode and 0x00F0) {
            16, 32 -> lastSchemaMode
            else -> preferred
        }
        if (restored != 0) setMode(restored, syncEngine = true)
    }

    fun setSchema(schema: String) {
        synchronized(schemaState) {
            // A schema that is already active or already loading is not requested twice; the
            // pending mark is set inside the lock, but the engine call runs outside it.
            if (schemaState.activeSchema == schema || schemaState.pendingSchema == schema) {
                return
            }
            schemaState.pendingSchema = schema
        }
        Kernel.initImeSchema(schema) { success ->
            clearSchemaPending(schema, success)
        }
    }

    private fun clearSchemaPending(schema: String, success: Boolean) {
        synchronized(schemaState) {
            // A result for a schema that a newer setSchema call has replaced as pending is
            // ignored, so a late callback cannot overwrite the newer request.
            if (schemaState.pendingSchema == schema) {
                schemaState.pendingSchema = null
                if (success) {
                    schemaState.activeSchema = schema
                } else if (schemaState.activeSchema == schema) {
                    schemaState.activeSchema = null
                }
            }
        }
    }

    fun updateFromEditorInfo(editorInfo: EditorInfo) {
        val type = editorInfo.inputType

        // Number, phone and date-time fields force 20480, which isNumberMode accepts; email and
        // password variations force 16416, an English mode; other fields use the saved mode when
        // keepLastMode is on, else the default.
        val inputMode = when (type and InputType.TYPE_MASK_CLASS) {
            InputType.TYPE_CLASS_NUMBER,
            InputType.TYPE_CLASS_PHONE,
            InputType.TYPE_CLASS_DATETIME -> 20480

            else -> when (type and InputType.TYPE_MASK_VARIATION) {
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD -> 16416

                else -> if (ServiceHolder.getService().layoutPrefs.keepLastMode.getValue()) {
                    ServiceHolder.getService().layoutPrefs.pinyinMode.getValue()
                } else {
                    ServiceHolder.getService().layoutPrefs.defaultInputMode.getValue()
                }
            }
        }

        // The no-enter-action flag is kept in the mask so that it disables every action below
        val imeOption = editorInfo.imeOptions and
                (EditorInfo.IME_MASK_ACTION or EditorInfo.IME_FLAG_NO_ENTER_ACTION)
        enterKeyState.enterAction = when (imeOption) {
            EditorInfo.IME_ACTION_SEARCH -> 1
            EditorInfo.IME_ACTION_SEND -> 2
            EditorInfo.IME_ACTION_NEXT -> {
                // NEXT gives 3 unless the flag bits are exactly TYPE_TEXT_FLAG_MULTI_LINE, in
                // which case it gives 0.
                if ((editorInfo.inputType and InputType.TYPE_MASK_FLAGS) != InputType.TYPE_TEXT_FLAG_MULTI_LINE) 3 else 0
            }

            EditorInfo.IME_ACTION_DONE -> 4
            else -> 0
        }

        // Here the engine is not resynced, as the log's skipSchemaInit=true records.
        if (inputMode != currentMode && inputMode != 0) {
            Log.i(
                "solraVexSDK-Service",
                "requestInputWithSkb update mode old=$currentMode new=$inputMode skipSchemaInit=true"
            )
            setMode(inputMode, syncEngine = false)
        }
    }

    fun setMode(mode: Int, syncEngine: Boolean) {
        currentMode = mode

        if (isEnglishMode()) {
            // In English modes the low four bits hold the shift state, e.g. 16417 gives 1.
            enterKeyState.shiftState = currentMode and 0x000F
            if (syncEngine) Kernel.reset()
        } else {
            val mainSchema = SettingsManager.instance!!.layoutPrefs.rimeInputMode.getValue()
            val schema = if (mainSchema == "handwriting") "pinyin" else mainSchema
            if (syncEngine) setSchema(schema)
        }

        // Only pinyin and English modes are saved, so a number or symbol mode never replaces
        // lastSchemaMode, and -6 or syncModeFromEngine can return to the last text mode.
        if (isPinyinMode() || isEnglishMode()) {
            lastSchemaMode = currentMode
            SettingsManager.instance!!.layoutPrefs.pinyinMode.setValue(currentMode)
        }
    }

    fun onKeyAction(cmd: Int) {
        val targetMode = when (cmd) {
            -1 -> {
                // Two -1 commands less than 300 ms apart select 16418; otherwise -1 toggles
                // between 16416 and 16417.
                val isDoubleTap = (System.currentTimeMillis() - lastEnterTime) < 300
                lastEnterTime = System.currentTimeMillis()
                if (isDoubleTap) 16418
                else if (16416 == currentMode) 16417
                else 16416
            }

            -2 -> {
                // -2 switches from pinyin to 16416, and from any other mode to the default-mode
                // preference.
                if (!isPinyinMode()) SettingsManager.instance!!.layoutPrefs.defaultInputMode.getValue() else 16416
            }

            -5 -> 20480
            -7 -> 32768
            -6 -> {
                lastSchemaMode.takeIf { it != 0 } ?: SettingsManager.instance!!.layoutPrefs.defaultInputMode.getValue()
            }

            else -> return
        }

        // Unknown commands return before reaching this point.
        setMode(targetMode, syncEngine = true)

        KeyboardManager.applyDefaultInputType(
            KeyboardManager.instance ?: KeyboardManager().also { KeyboardManager.instance = it }
        )
    }
}
