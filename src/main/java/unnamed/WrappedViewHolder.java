package unnamed;

/**
 * Preference screen backed by the given SettingsManager's preferences.
 */
public final class WrappedViewHolder extends SharedPrefsPreferenceScreen {
  /**
   * Where the candidates bar puts its expand arrow: on the side arrowPosition names when
   * customArrowPosition is on, else at its usual place.
   */
  public final BooleanPreference customArrowPosition;
  public final CodecPreference<HorizontalSide> arrowPosition;

  public WrappedViewHolder(SettingsManager settings) {
    super(SettingsManager.getPreferences(settings));
    customArrowPosition = new BooleanPreference(getSharedPreferences(), "candidates_arrow_custom_position", false);
    arrowPosition = new CodecPreference<>(getSharedPreferences(), "candidates_arrow_position", HorizontalSide.RIGHT, HorizontalSide.converter);
    getItems().put(customArrowPosition.getKey(), customArrowPosition);
    getItems().put(arrowPosition.getKey(), arrowPosition);
  }
}
