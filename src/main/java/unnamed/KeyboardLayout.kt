package unnamed

import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.data.theme.ThemeManager

/**
 * Pixel sizes derived from display metrics and settings, shared through instance. The values stay
 * as they are until updateLayout runs again.
 */
class KeyboardLayout {
    companion object {
        private var shared: KeyboardLayout? = null

        // Callers read it both as nullable and as always present: it is created on first read.
        var instance: KeyboardLayout
            get() = shared ?: KeyboardLayout().also { shared = it }
            set(value) { shared = value }

        @JvmStatic
        @JvmName("obtainInstance")
        fun getInstance(): KeyboardLayout = instance

        // DisplaySettings is this class under another name.
        @JvmStatic
        fun current(): KeyboardLayout = instance
    }

    var screenWidth = 0
    var screenHeight = 0
    var totalHeight = 0
    var keyboardHeight = 0
    var keyboardWidth = 0

    var leftPadding = 0

    var topBarPadding = 0

    var topBarMargin = 0

    var keyHeight = 0
    var keyRadius = 0

    var keyInnerHeight = 0
    var keyGap = 0
    var keyWidth = 0
    var keyFontSize = 0
    var fontSize = 0

    var toolbarIconSize = 0

    private var isLandscape = false

    private var heightRatio = 0f

    /**
     * Construction already needs SettingsManager.instance and the application context, because of
     * the !! calls.
     */
    init {
        updateLayout()
    }

    fun updateLayout() {
        val metrics = ImeSdkApplication.context.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        // A square display counts as landscape. isCompactLayout reads this flag, so it has to be
        // set before that call.
        isLandscape = screenHeight <= screenWidth

        val oneHandedMode = SettingsManager.instance!!.shortcutPrefs.oneHandedModSetting.getValue()
        // A compact layout keeps portrait ratios even in landscape.
        heightRatio = if (isLandscape && !isCompactLayout()) {
            SettingsManager.instance!!.layoutPrefs.keyboardHeightRatioLandscape.getValue()
        } else {
            SettingsManager.instance!!.layoutPrefs.keyboardHeightRatio.getValue()
        }
        val keyRatio = if (isLandscape && !isCompactLayout()) {
            SettingsManager.instance!!.layoutPrefs.candidatesHeightRatioLandscape.getValue()
        } else {
            SettingsManager.instance!!.layoutPrefs.candidatesHeightRatio.getValue()
        }
        // The compact layout is measured against three quarters of the display
        val metricHeight = if (isCompactLayout()) {
            (maxOf(metrics.widthPixels, metrics.heightPixels) * 3.0f / 4).toInt()
        } else {
            screenHeight
        }
        // Both axes use three quarters of the display. On 1080×2400 this gives metricHeight 1800
        // and metricWidth 810.
        val metricWidth = if (isCompactLayout()) {
            (minOf(metrics.widthPixels, metrics.heightPixels) * 3.0f / 4).toInt()
        } else {
            screenWidth
        }

        keyboardHeight = (heightRatio * metricHeight).toInt()

        // One-handed mode takes 20% off the width. For 1080 that is 216, leaving keyboardWidth
        // 864.
        leftPadding = if (oneHandedMode) (metricWidth * 0.2f).toInt() else 0

        keyboardWidth = metricWidth - leftPadding

        keyHeight = (metricHeight * keyRatio).toInt()

        // A radius of half the key height fully rounds the short ends.
        keyRadius = (keyHeight * 0.5f).toInt()

        keyInnerHeight = (keyHeight * 0.7f).toInt()
        keyGap = (keyHeight * 0.2f).toInt()

        topBarPadding = (keyboardHeight * 0.06f).toInt()
        topBarMargin = (keyboardHeight * 0.04f).toInt()
        val themePrefs = ThemeManager.prefs
        // A permille of keyboard width, so 100 of 864 gives 86 px.
        keyWidth  = (themePrefs.keyWidthPermille.getValue() / 1000f * keyboardWidth).toInt()
        toolbarIconSize = (themePrefs.toolbarIconPermille.getValue() / 1000f * keyboardHeight).toInt()
        // The font scale percent plus 0.3, times keyHeight. Scale 20 with keyHeight 150 gives 75
        // px.
        keyFontSize = ((SettingsManager.instance!!.shortcutPrefs.candidateSizeSetting.getValue() / 100f + 0.3f) * keyHeight).toInt()
        // One key height is added on top of keyboardHeight.
        totalHeight = keyboardHeight + keyHeight
    }

    fun isCompactLayout(): Boolean =
        if (isLandscape) SettingsManager.instance!!.layoutPrefs.keyboardFloatModeLandscape.getValue()
        else SettingsManager.instance!!.layoutPrefs.keyboardFloatMode.getValue()

    fun isLandscape(): Boolean = isLandscape

    val landscape: Boolean get() = isLandscape

    // The height ratio in use; KeyboardHeightView sets it while dragging, then stores it and calls updateLayout.
    var keyboardHeightRatio: Float
        get() = heightRatio
        set(value) { heightRatio = value }
    val toolbarHeight: Int get() = keyboardHeight

    // The candidate bar is the one key height that totalHeight adds on top of the keyboard.
    val candidatesBarHeight: Int get() = totalHeight - keyboardHeight
    val skbWidth: Int get() = keyboardWidth
    val candidateHeight: Int get() = candidatesBarHeight

    // The 花漾字 label in the bar is as large as the candidates (candidateSizeSetting).
    val flowerTypeTextSize: Int get() = keyFontSize

    fun getWidth(): Int = screenWidth
    fun reloadPreferences() = updateLayout()

    // One-handed mode folds the width by leftPadding; the compact layout is the side (floating) keyboard.
    val folded: Boolean get() = leftPadding > 0
    fun isSidebar(): Boolean = isCompactLayout()
}
