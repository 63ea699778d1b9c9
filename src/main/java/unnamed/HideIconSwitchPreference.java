/*
 * Settings screen with a single hide-icon switch, off by default, over the manager's shared
 * preferences.
 */
package unnamed;

import com.solravex.imemodule.R;

public final class HideIconSwitchPreference extends SharedPrefsPreferenceScreen {
    /**
     * Runs after super(), so the preferences are in place before the switch is added.
     */
    public final BooleanPreference hideIconItem = this.addSwitchPreference(
            R.string.ime_hide_icon, "ime_hide_icon_enable", false, Integer.valueOf(R.string.ime_hide_icon_tips), null);

    public HideIconSwitchPreference(SettingsManager manager) {
        super(SettingsManager.getPreferences(manager));
    }
}
