package unnamed;

/**
 * Preference screen backed by the given SettingsManager's preferences.
 */
public final class WrappedViewHolder extends SharedPrefsPreferenceScreen {
  public WrappedViewHolder(SettingsManager settings) {
    super(SettingsManager.getPreferences(settings));
  }
}
