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
    val supportsImages: Boolean = true,
    val supportsThinking: Boolean = kind == PersonaKind.GENERIC,
    val supportsConversation: Boolean = false,
    val intro: String = ""
)
