/*
 * Preference screen backed by the settings manager's shared preferences, declaring two integer
 * handwriting settings, stored under the keys hand_writing_width and hand_writing_speed.
 */
package unnamed;

import com.solravex.imemodule.R;

public final class HandWritingSettings extends SharedPrefsPreferenceScreen {

    public final IntPrefValue paintThickness = this.addNumberPreference(R.string.paint_thickness, "hand_writing_width", 35, 0, 100, "%", 1, Integer.valueOf(R.string.system_default), null);
    /**
     * The unit label is milliseconds, and the label resource passed names 500 ms, the same as the
     * first number after the key.
     */
    public final IntPrefValue handWritingSpeed = this.addNumberPreference(R.string.discern_sensitive, "hand_writing_speed", 500, 300, 1300, "毫秒", 100, Integer.valueOf(R.string.number_500_ms), null);

    public HandWritingSettings(SettingsManager settingsManager) { super(SettingsManager.getPreferences(settingsManager)); }

    public final IntPrefValue getPaintThickness() { return this.paintThickness; }

    public final IntPrefValue getHandWritingSpeed() { return this.handWritingSpeed; }
}
