/*
 * Static lookup tables, filled once when the class initialises, that turn an enum constant's
 * ordinal into a small case number for switch statements. Each array is sized to its enum's number
 * of constants, and a slot left at 0 has no case. Ordinals are hard-coded as indexes, so
 * reordering an enum's constants changes which constant maps to which case.
 */
package unnamed;

public abstract class SwitchMapHolder {
    /**
     * Indexed by ordinal: PanelMode ordinal 0 maps to case 1, and every other ordinal maps to 0.
     */
    public static final int[] $SwitchMap$unnamed$PanelMode;
    public static final int[] $SwitchMap$unnamed$ContentType;
    public static final int[] $SwitchMap$unnamed$KeyboardLayout;

    static {
        int[] panelModes = new int[PanelMode.values().length];
        // Each try catches NoSuchFieldError, so a constant missing at run time leaves its slot at
        // 0 instead of failing initialisation.
        try {
            panelModes[0] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$PanelMode = panelModes;
        int[] contentTypes = new int[ContentType.values().length];
        try {
            contentTypes[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // The value read here is discarded; only the ordinal index below matters.
            ContentType ignored = ContentType.Text;
            contentTypes[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ContentType ignored = ContentType.Text;
            contentTypes[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ContentType ignored = ContentType.Text;
            // Case numbers need not follow ordinals: ContentType ordinal 1 gets case 4, while
            // ordinal 2 gets case 2.
            contentTypes[1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ContentType ignored = ContentType.Text;
            contentTypes[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ContentType ignored = ContentType.Text;
            contentTypes[5] = 6;
        } catch (NoSuchFieldError e) {}
        int[] changeTypes = new int[ChangeType.values().length];
        try {
            changeTypes[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ChangeType ignored = ChangeType.REPLACED;
            changeTypes[1] = 2;
        } catch (NoSuchFieldError e) {}
        int[] displayModes = new int[DisplayMode.values().length];
        try {
            displayModes[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayModeCompanion ignored = DisplayMode.Companion;
            displayModes[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayModeCompanion ignored = DisplayMode.Companion;
            displayModes[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] keyActions = new int[KeyAction.values().length];
        try {
            // ArrayIndexOutOfBoundsException is not caught, so KeyAction needs at least 34
            // constants for index 33, or class initialisation fails.
            keyActions[30] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            KeyActionCompanion ignored = KeyAction.Companion;
            keyActions[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            KeyActionCompanion ignored = KeyAction.Companion;
            keyActions[33] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            KeyActionCompanion ignored = KeyAction.Companion;
            keyActions[28] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$ContentType = contentTypes;
        int[] layouts = new int[KeyboardLayout.values().length];
        try {
            // In the same way, KeyboardLayout must have at least 23 constants for index 22.
            layouts[12] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            KeyboardLayout ignored = KeyboardLayout.T9;
            layouts[13] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            KeyboardLayout ignored = KeyboardLayout.T9;
            layouts[14] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            KeyboardLayout ignored = KeyboardLayout.T9;
            layouts[20] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            KeyboardLayout ignored = KeyboardLayout.T9;
            layouts[22] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$KeyboardLayout = layouts;
    }
}
