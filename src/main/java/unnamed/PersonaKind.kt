package unnamed

/** The kind of an AI tool: plain tools, the love tool (恋爱大师) and the blessing tool (祝福大师). */
enum class PersonaKind {
    GENERIC,
    LOVE,
    BLESSING,
}

/** AiPresetRegistry and the love-quote callback name the tool kind so. */
typealias AiToolKind = PersonaKind
