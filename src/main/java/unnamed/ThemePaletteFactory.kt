package unnamed

import androidx.core.graphics.ColorUtils
import com.solravex.imemodule.data.theme.Theme

/** The voice views' colours, taken from the keyboard theme; green and red mark success and error. */
object ThemePaletteFactory {
    private const val SUCCESS = 0xFF2E7D32.toInt()
    private const val ERROR = 0xFFC62828.toInt()

    fun createPalette(theme: Theme): VoiceInputColors = VoiceInputColors(
        theme.keyTextColor(),
        ColorUtils.setAlphaComponent(theme.keyTextColor(), 170),
        theme.accentColor(),
        theme.accentTextColor(),
        ColorUtils.setAlphaComponent(theme.accentColor(), 48),
        SUCCESS,
        ColorUtils.setAlphaComponent(SUCCESS, 48),
        ERROR,
    )
}
