package com.solravex.imemodule.data.theme;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import java.io.File;

/**
 * A keyboard colour scheme: the built-in ones and the user's own (Custom, optionally over a
 * background image). The panels read its colours under the names below; each name stands for one
 * of the stored colours.
 */
public abstract class Theme {

    /** Themes are stored and sent by name (ThemePreference, the theme broadcast). */
    public static final Lazy<KSerializer<Theme>> cachedSerializer = LazyKt.lazy(NameSerializer::new);

    private final String name;
    private final boolean dark;
    private final int backgroundColor;
    private final int barColor;
    private final int keyBackgroundColor;
    private final int altKeyBackgroundColor;
    private final int keyPressedColor;
    private final int keyTextColor;
    private final int accentColor;
    private final int accentKeyTextColor;

    Theme(String name, boolean dark, int backgroundColor, int barColor, int keyBackgroundColor,
          int altKeyBackgroundColor, int keyPressedColor, int keyTextColor, int accentColor,
          int accentKeyTextColor) {
        this.name = name;
        this.dark = dark;
        this.backgroundColor = backgroundColor;
        this.barColor = barColor;
        this.keyBackgroundColor = keyBackgroundColor;
        this.altKeyBackgroundColor = altKeyBackgroundColor;
        this.keyPressedColor = keyPressedColor;
        this.keyTextColor = keyTextColor;
        this.accentColor = accentColor;
        this.accentKeyTextColor = accentKeyTextColor;
    }

    public String themeName() {
        return name;
    }

    public boolean isDark() {
        return dark;
    }

    public boolean isDarkMode() {
        return dark;
    }

    /** The night-mode row of the menu shows as on with a dark theme. */
    public boolean isOptionEnabled() {
        return dark;
    }

    // Keyboard background, also behind the panels.
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int backgroundColor() {
        return backgroundColor;
    }

    public int getKeypadBackgroundColor() {
        return backgroundColor;
    }

    public int getPanelColor() {
        return backgroundColor;
    }

    /** The candidate bar and toolbar. */
    public int getBarBackgroundColor() {
        return barColor;
    }

    // Keys, and the cards, buttons and fields drawn like keys.
    public int getKeyBackgroundColor() {
        return keyBackgroundColor;
    }

    public int keyBackgroundColor() {
        return keyBackgroundColor;
    }

    public int getKeyColor() {
        return keyBackgroundColor;
    }

    public int keyColor() {
        return keyBackgroundColor;
    }

    public int getSpaceBarColor() {
        return keyBackgroundColor;
    }

    public int getSurfaceColor() {
        return keyBackgroundColor;
    }

    public int getItemBackgroundColor() {
        return keyBackgroundColor;
    }

    public int getButtonBackgroundColor() {
        return keyBackgroundColor;
    }

    public int getPreviewBackgroundColor() {
        return keyBackgroundColor;
    }

    public int cardBackground() {
        return keyBackgroundColor;
    }

    public int getNormalColor() {
        return keyBackgroundColor;
    }

    /** A selected card: the key colour tinted with the accent. */
    public int getSelectedColor() {
        return ColorUtils.blendARGB(keyBackgroundColor, accentColor, 0.3f);
    }

    // Function keys (shift, delete, symbols).
    public int altKeyBackgroundColor() {
        return altKeyBackgroundColor;
    }

    public int functionKeyColor() {
        return altKeyBackgroundColor;
    }

    public int keyPressedColor() {
        return keyPressedColor;
    }

    // Text and icons.
    public int getKeyTextColor() {
        return keyTextColor;
    }

    public int keyTextColor() {
        return keyTextColor;
    }

    public int getTextColor() {
        return keyTextColor;
    }

    public int textColor() {
        return keyTextColor;
    }

    public int getPrimaryTextColor() {
        return keyTextColor;
    }

    public int getItemTextColor() {
        return keyTextColor;
    }

    public int getButtonTextColor() {
        return keyTextColor;
    }

    public int getThemeColor() {
        return keyTextColor;
    }

    public int iconColor() {
        return keyTextColor;
    }

    public int iconTintColor() {
        return keyTextColor;
    }

    // Accent: the return key, highlighted candidates, selected rows.
    public int getAccentColor() {
        return accentColor;
    }

    public int accentColor() {
        return accentColor;
    }

    public int accentKeyBackgroundColor() {
        return accentColor;
    }

    public int getHighlightColor() {
        return accentColor;
    }

    public int highlightTextColor() {
        return accentColor;
    }

    public int getSelectedItemBackgroundColor() {
        return accentColor;
    }

    public int selectedBackground() {
        return accentColor;
    }

    // Text on the accent colour.
    public int accentKeyTextColor() {
        return accentKeyTextColor;
    }

    public int getAccentTextColor() {
        return accentKeyTextColor;
    }

    public int accentTextColor() {
        return accentKeyTextColor;
    }

    public int getOnAccentColor() {
        return accentKeyTextColor;
    }

    public int getSelectedItemTextColor() {
        return accentKeyTextColor;
    }

    public int selectedTextColor() {
        return accentKeyTextColor;
    }

    /** The keyboard background; with key borders the keys sit on the bar colour. */
    public Drawable backgroundDrawable(boolean keyBorder) {
        return new ColorDrawable(keyBorder ? barColor : backgroundColor);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }

    /** A theme that ships with the keyboard. */
    public static final class Builtin extends Theme {
        public Builtin(String name, boolean dark, int backgroundColor, int barColor, int keyBackgroundColor,
                       int altKeyBackgroundColor, int keyPressedColor, int keyTextColor, int accentColor,
                       int accentKeyTextColor) {
            super(name, dark, backgroundColor, barColor, keyBackgroundColor, altKeyBackgroundColor,
                    keyPressedColor, keyTextColor, accentColor, accentKeyTextColor);
        }
    }

    /** A theme the user made, optionally drawn over a picture (an image file path, or null). */
    public static final class Custom extends Theme {
        public final String backgroundImage;

        public Custom(String name, boolean dark, int backgroundColor, int barColor, int keyBackgroundColor,
                      int altKeyBackgroundColor, int keyPressedColor, int keyTextColor, int accentColor,
                      int accentKeyTextColor, String backgroundImage) {
            super(name, dark, backgroundColor, barColor, keyBackgroundColor, altKeyBackgroundColor,
                    keyPressedColor, keyTextColor, accentColor, accentKeyTextColor);
            this.backgroundImage = backgroundImage;
        }

        @Override
        public Drawable backgroundDrawable(boolean keyBorder) {
            if (backgroundImage != null && new File(backgroundImage).isFile()) {
                return new BitmapDrawable(null, BitmapFactory.decodeFile(backgroundImage));
            }
            return super.backgroundDrawable(keyBorder);
        }
    }

    /** Writes a theme as its name and reads it back through ThemeManager's themes. */
    static final class NameSerializer implements KSerializer<Theme> {
        private final SerialDescriptor descriptor =
                SerialDescriptorsKt.PrimitiveSerialDescriptor("com.solravex.imemodule.data.theme.Theme", PrimitiveKind.STRING.INSTANCE);

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public void serialize(Encoder encoder, Theme value) {
            encoder.encodeString(value.themeName());
        }

        @Override
        public Theme deserialize(Decoder decoder) {
            String stored = decoder.decodeString();
            Theme theme = ThemeManager.findTheme(stored);
            if (theme == null) {
                throw new IllegalArgumentException("unknown theme " + stored);
            }
            return theme;
        }
    }
}
