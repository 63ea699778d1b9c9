package unnamed

import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.data.theme.ThemeManager

/**
 * Pixel sizes derived from display metrics and settings, shared through instance. The values stay
 * as they are until updateLayout runs again.
 */
class KeyboardLayout {
    companion object {
        var instance: KeyboardLayout? = null
    }

    private var screenWidth = 0
    private var screenHeight = 0
    private var totalHeight = 0
    private var keyboardHeight = 0
    private var keyboardWidth = 0

    private var leftPadding = 0

    private var topBarPadding = 0

    private var topBarMargin = 0

    private var keyHeight = 0
    private var keyRadius = 0

    private var keyInnerHeight = 0
    private var keyGap = 0
    private var keyWidth = 0
    private var keyFontSize = 0
    private var fontSize = 0

    private var toolbarIconSize = 0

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

        val oneHandedMode = SettingsManager.instance!!.shortcutPrefs.oneHandedEnabled.getValue()
        // A compact layout keeps portrait ratios even in landscape.
        heightRatio = if (isLandscape && !isCompactLayout()) {
            SettingsManager.instance!!.layoutPrefs.landscapeHeightRatio.getValue()
        } else {
            SettingsManager.instance!!.layoutPrefs.portraitHeightRatio.getValue()
        }
        val keyRatio = if (isLandscape && !isCompactLayout()) {
            SettingsManager.instance!!.layoutPrefs.landscapeKeyRatio.getValue()
        } else {
            SettingsManager.instance!!.layoutPrefs.portraitKeyRatio.getValue()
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
        keyFontSize = ((SettingsManager.instance!!.shortcutPrefs.fontScalePref.getValue() / 100f + 0.3f) * keyHeight).toInt()
        // One key height is added on top of keyboardHeight.
        totalHeight = keyboardHeight + keyHeight
    }

    fun isCompactLayout(): Boolean =
        if (isLandscape) SettingsManager.instance!!.layoutPrefs.landscapeCompact.getValue()
        else SettingsManager.instance!!.layoutPrefs.portraitCompact.getValue()

    fun isLandscape(): Boolean = isLandscape

    fun getKeyFontSize(): Int = keyFontSize
    fun getKeyHeight(): Int = keyHeight
    fun getKeyInnerHeight(): Int = keyInnerHeight
    fun getTopBarPadding(): Int = topBarPadding
    fun getTopBarMargin(): Int = topBarMargin
    fun getToolbarHeight(): Int = keyboardHeight
    fun getKeyboardWidth(): Int = keyboardWidth
    fun getFontSize(): Int = fontSize
}
