package unnamed;

import com.solravex.imemodule.R;

/**
 * Handwriting preferences stored in the SettingsManager's shared preferences.
 */
public final class HandWritingSettings extends SharedPrefsPreferenceScreen {

    /**
     * Persisted under hand_writing_width. Renaming the key drops values already saved.
     */
    public final IntPrefValue paintThickness = SharedPrefsPreferenceScreen.createIntPref(this, R.string.paint_thickness, "hand_writing_width", 35, 0, 100, "%", 0, Integer.valueOf(R.string.system_default), null, 320);
    /**
     * Persisted under hand_writing_speed. The unit label marks the value as milliseconds.
     */
    public final IntPrefValue handWritingSpeed = SharedPrefsPreferenceScreen.createIntPref(this, R.string.discern_sensitive, "hand_writing_speed", 500, 300, 1300, "毫秒", 100, Integer.valueOf(R.string.number_500_ms), null, 256);

    public HandWritingSettings(SettingsManager settingsManager) { super(SettingsManager.getPreferences(settingsManager)); }

    public final IntPrefValue getPaintThickness() { return this.paintThickness; }

    public final IntPrefValue getHandWritingSpeed() { return this.handWritingSpeed; }
}
