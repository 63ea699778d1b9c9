package unnamed

/**
 * Whether the first-run keyboard layout choice is still to be shown; stored by code under
 * input_layout_onboarding_v1.
 */
enum class InputLayoutType(val value: Int) {
    UNKNOWN(0),
    PENDING(1),
    COMPLETED(2);

    fun code(): Int = value

    companion object {
        @JvmStatic
        fun fromCode(code: Int): InputLayoutType = entries.firstOrNull { it.value == code } ?: UNKNOWN
    }
}
