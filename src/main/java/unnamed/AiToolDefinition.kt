package unnamed

/**
 * supportsThinking defaults to true only for tools of the GENERIC kind.
 */
data class AiToolDefinition(
    val code: String,
    val title: String,
    val icon: String,
    val hint: String,
    val samples: List<String>,
    val kind: PersonaKind = PersonaKind.GENERIC,
    val useT2Image: Boolean = false,
    val supportsThinking: Boolean = kind == PersonaKind.GENERIC,
    val useT1Text: Boolean = false,
    val description: String = ""
) {
    /** AiStreamCallback reads the tool as the current mode: its kind, and whether it keeps a conversation. */
    val personaKind: PersonaKind
        get() = kind
    val keepsHistory: Boolean
        get() = useT1Text
}

/** The request and the label formatter name the tool so. */
typealias ChatTool = AiToolDefinition
