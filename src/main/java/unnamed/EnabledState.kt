package unnamed

/** Whether the Rime runtime is available to the keyboard. */
enum class EnabledState {
    Disabled,
    Enabled,
}
