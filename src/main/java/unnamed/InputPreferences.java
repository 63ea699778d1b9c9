/*
 * Declares the input method's typed preferences. Each one is built through a PreferenceRegistry
 * factory from a storage key and a default value, on top of the preferences object that
 * SettingsManager supplies. The groups cover input modes, keyboard and candidate bar height ratios
 * for portrait and landscape, floating keyboard padding, clipboard capture strings, full display
 * key modes and key feedback levels. A few fields also have getters.
 */
package unnamed;

public final class InputPreferences extends PreferenceRegistry {
	public final StringPreference rimeInputMode = this.stringPref("input_method_pinyin_mode_rime", "t9_pinyin");
	/**
	 * intPref takes the default first and the key second, unlike the order used by stringPref,
	 * floatPref and booleanPref. Both mode preferences default to 8208.
	 */
	public final IntPrefValue defaultInputMode = this.intPref(8208, "input_default_method_mode");
	public final IntPrefValue pinyinMode = this.intPref(8208, "input_method_pinyin_mode");
	/**
	 * On, a new editor starts in the last used mode (pinyinMode); off, in defaultInputMode.
	 */
	public final BooleanPreference keepLastMode = this.booleanPref("input_keep_last_mode", true);
	/**
	 * Stores an InputLayoutType as its int value and starts at UNKNOWN.
	 */
	public final IntPrefValue layoutOnboarding = this.intPref(InputLayoutType.UNKNOWN.getValue(), "input_layout_onboarding_v1");
	/**
	 * Starts at 0 until a dictionary data version is written.
	 */
	public final IntPrefValue rimeDictDataVersion = this.intPref(0, "rime_dict_data_version");
	/**
	 * Portrait and landscape ratios are kept separately, and the landscape defaults are larger:
	 * 0.5 against 0.3 for the keyboard, 0.12 against 0.07 for candidates.
	 */
	public final FloatPreference keyboardHeightRatio = this.floatPref("keyboard_height_ratio", 0.3F);
	public final FloatPreference keyboardHeightRatioLandscape = this.floatPref("keyboard_height_ratio_landscape", 0.5F);
	public final FloatPreference candidatesHeightRatio = this.floatPref("candidates_height_ratio", 0.07F);
	public final FloatPreference candidatesHeightRatioLandscape = this.floatPref("candidates_height_ratio_landscape", 0.12F);
	public final BooleanPreference keyboardFloatMode = this.booleanPref("keyboard_mode_float", false);
	public final BooleanPreference keyboardFloatModeLandscape = this.booleanPref("keyboard_mode_float_landscape", false);
	/**
	 * dpToPx runs once while this object is constructed, so the stored defaults are pixel values
	 * fixed at that time. Float mode defaults are 100 dp bottom and 20 dp right in portrait, and
	 * 50 dp and 20 dp in landscape.
	 */
	public final IntPrefValue keyboardPaddingBottom = this.intPref(DpUtils.dpToPx(100), "keyboard_padding_bottom");
	public final IntPrefValue keyboardPaddingRight = this.intPref(DpUtils.dpToPx(20), "keyboard_padding_right");
	public final IntPrefValue keyboardPaddingBottomLandscape = this.intPref(DpUtils.dpToPx(50), "keyboard_padding_bottom_landscape");
	public final IntPrefValue keyboardPaddingRightLandscape = this.intPref(DpUtils.dpToPx(20), "keyboard_padding_right_landscape");
	/**
	 * The normal-mode pair defaults to 0 px on both sides.
	 */
	public final IntPrefValue keyboardPaddingBottomNormal = this.intPref(DpUtils.dpToPx(0), "keyboard_padding_bottom_normal");
	public final IntPrefValue keyboardPaddingRightNormal = this.intPref(DpUtils.dpToPx(0), "keyboard_padding_right_normal");
	public final ClipboardUpdateTimePref extraSettings = this.clipboardUpdateTime();
	public final StringPreference clipboardContent = this.stringPref("clipboard_update_content", "");
	public final StringPreference lastClipboardFingerprint = this.stringPref("last_captured_clipboard_fingerprint", "");
	public final StringPreference dismissedClipboardFingerprint = this.stringPref("dismissed_clipboard_fingerprint", "");
	public final StringPreference lastAutoBanghuifuClipboard = this.stringPref("last_auto_banghuifu_clipboard", "");
	public final StringPreference translationTargetLanguage = this.stringPref("translation_target_language", "en");
	public final BooleanPreference fullDisplayKeyboardEnable = this.booleanPref("full_display_keyboard_enable", true);
	/**
	 * Key modes are stored as plain mode-name strings, so renaming a mode changes what the stored
	 * values match.
	 */
	public final StringPreference fullDisplayKeyModeLeft = this.stringPref("full_display_key_mode_left", "SwitchLanguage");
	public final StringPreference fullDisplayKeyModeRight = this.stringPref("full_display_key_mode_right", "Clipboard");
	public final StringPreference fullDisplayCenterMode = this.stringPref("full_display_center_mode", "MoveCursor");
	/**
	 * Feedback levels are stored as FeedbackLevel int values under _v2 keys. Sound starts at OFF,
	 * while haptics and both remembered levels start at SYSTEM.
	 */
	public final IntPrefValue keyPressSoundLevel = this.intPref(FeedbackLevel.OFF.getValue(), "key_press_sound_level_v2");
	public final IntPrefValue keyPressHapticLevel = this.intPref(FeedbackLevel.SYSTEM.getValue(), "key_press_haptic_level_v2");
	public final IntPrefValue keyPressLastSoundLevel = this.intPref(FeedbackLevel.SYSTEM.getValue(), "key_press_last_sound_level_v2");
	public final IntPrefValue keyPressLastHapticLevel = this.intPref(FeedbackLevel.SYSTEM.getValue(), "key_press_last_haptic_level_v2");

	public final StringPreference getRimeInputMode() {
		return this.rimeInputMode;
	}

	public final IntPrefValue getDefaultInputMode() {
		return this.defaultInputMode;
	}

	public final IntPrefValue getPinyinMode() {
		return this.pinyinMode;
	}

	public final ClipboardUpdateTimePref getExtraSettings() {
		return this.extraSettings;
	}

	public final StringPreference getClipboardContent() {
		return this.clipboardContent;
	}

	public final StringPreference getLastClipboardFingerprint() {
		return this.lastClipboardFingerprint;
	}

	public final StringPreference getLastAutoBanghuifuClipboard() {
		return this.lastAutoBanghuifuClipboard;
	}

	public final StringPreference getTranslationTargetLanguage() {
		return this.translationTargetLanguage;
	}

	/**
	 * super() runs before the field initializers, so every factory call above sees the preferences
	 * object from SettingsManager.getPreferences(sm).
	 */
	public InputPreferences(SettingsManager sm) {
		super(SettingsManager.getPreferences(sm));
	}
}
