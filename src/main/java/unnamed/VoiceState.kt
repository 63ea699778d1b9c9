package unnamed

/** The voice panel's phase, as VoiceInputView draws it. */
enum class VoiceState {
    CONNECTING,
    LISTENING,
    STOPPING,
    SUCCESS,
    ERROR,
}
