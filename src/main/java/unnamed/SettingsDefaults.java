package unnamed;

/**
 * Holds one shared PinyinDictLoader, created when this class is initialized.
 */
public abstract class SettingsDefaults {
	public static final PinyinDictLoader sharedInstance = new PinyinDictLoader();
}
