/*
 * Derives a full set of ColorTokens from a theme's background, key, text and accent colors,
 * choosing most values by whether the theme is dark. A surface is built first, key fills are
 * composited over it, and text colors are checked for a contrast ratio of at least 4.5, falling
 * back to black or white.
 */
package unnamed

import android.graphics.Color

import com.solravex.imemodule.data.theme.Theme

object ThemePaletteFactory2 {
    fun createPalette(theme: Theme): ColorTokens {
        val surfaceOverlay = if (theme.isDark()) 0.22f else 0.03f
        val backgroundTint = ColorMath.blend(
            ColorMath.blend(theme.backgroundColor(), Color.WHITE, 0.88f),
            theme.accentColor(),
            0.035f
        )
        // Dark themes use the background blended slightly with black; light themes use the
        // background blended with white and a trace of accent.
        val surface = if (theme.isDark()) {
            ColorMath.blend(theme.backgroundColor(), Color.BLACK, 0.08f)
        } else {
            backgroundTint
        }
        // Key backgrounds are composited over the surface before any further blending.
        val rawSurface = ColorMath.composite(theme.keyBackgroundColor(), surface)
        val candidate = ColorMath.composite(theme.altKeyBackgroundColor(), surface)
        val candidatePressed = ColorMath.blend(rawSurface, surface, if (theme.isDark()) 0.12f else 0.2f)
        // Forces the key text color opaque by replacing its alpha byte with 255, so 0x80112233
        // becomes 0xFF112233.
        val panelStroke = (theme.keyTextColor() and 0x00FFFFFF) or (255.coerceIn(0, 255) shl 24)
        // Keeps the key text color if it reaches contrast 4.5 against the pressed candidate color;
        // otherwise picks whichever of black or white contrasts more, with black winning ties.
        val labelPrimary = if (ColorMath.contrastRatio(panelStroke, candidatePressed) >= 4.5) {
            panelStroke
        } else {
            if (ColorMath.contrastRatio(Color.BLACK, candidatePressed) >= ColorMath.contrastRatio(Color.WHITE, candidatePressed)) {
                Color.BLACK
            } else {
                Color.WHITE
            }
        }
        val accentFill = (theme.accentKeyTextColor() and 0x00FFFFFF) or (255.coerceIn(0, 255) shl 24)
        // Same rule for text on the accent color, starting from the opaque accent key text color.
        val accentOnIsland = if (ColorMath.contrastRatio(accentFill, theme.accentColor()) >= 4.5) {
            accentFill
        } else {
            if (ColorMath.contrastRatio(Color.BLACK, theme.accentColor()) >= ColorMath.contrastRatio(Color.WHITE, theme.accentColor())) {
                Color.BLACK
            } else {
                Color.WHITE
            }
        }
        // Later tokens reuse the chosen label's RGB with fixed alphas of 170, 120, and 52 or 30.
        val panelStrokeRgb = labelPrimary and 0x00FFFFFF
        return ColorTokens(
            labelPrimary,
            (panelStrokeRgb or (170.coerceIn(0, 255) shl 24)),
            (panelStrokeRgb or (120.coerceIn(0, 255) shl 24)),
            surface,
            candidatePressed,
            ColorMath.blend(rawSurface, surface, surfaceOverlay),
            if (theme.isDark()) ColorMath.blend(candidate, surface, 0.16f) else ColorMath.blend(rawSurface, theme.accentColor(), 0.16f),
            panelStrokeRgb or ((if (theme.isDark()) 52 else 30).coerceIn(0, 255) shl 24),
            theme.accentColor(),
            accentOnIsland,
            ColorMath.blend(rawSurface, theme.accentColor(), if (theme.isDark()) 0.28f else 0.13f),
            ColorMath.blend(theme.accentColor(), 0xFFEC6B9C.toInt(), if (theme.isDark()) 0.48f else 0.68f),
            if (theme.isDark()) ColorMath.blend(surface, 0xFF6B2446.toInt(), 0.16f) else 0xFFFFF3F8.toInt(),
            if (theme.isDark()) ColorMath.blend(candidatePressed, 0xFF8A3159.toInt(), 0.12f) else 0xFFFFFBFD.toInt(),
            ColorMath.blend(if (theme.isDark()) rawSurface else 0xFFFFFBFD.toInt(), 0xFFFFD9EA.toInt(), if (theme.isDark()) 0.22f else 0.38f),
            ColorMath.blend(theme.accentColor(), 0xFF8B5CF6.toInt(), if (theme.isDark()) 0.4f else 0.56f),
            ColorMath.blend(rawSurface, 0xFFE8E3FF.toInt(), if (theme.isDark()) 0.2f else 0.56f),
            if (theme.isDark()) 0x99000000.toInt() else 0x7A000000
        )
    }
}
