package unnamed

/**
 * Whether the first-run keyboard layout choice is still to be shown; stored by code under
 * input_layout_onboarding_v1.
 */
enum class InputLayoutType(val value: Int) {
    UNKNOWN(0),
    // OnboardingManager.markOnboardingShown stores 1 once the choice was shown.
    COMPLETED(1),
    PENDING(2);

    fun code(): Int = value

    companion object {
        @JvmStatic
        fun fromCode(code: Int): InputLayoutType = entries.firstOrNull { it.value == code } ?: UNKNOWN
    }
}
