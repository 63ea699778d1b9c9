/*
 * LOVE tools get ":" and the mode value appended to their code. The single-argument form uses
 * EXPRESS.
 */
package unnamed

internal fun formatToolLabel(tool: ChatTool, loveMode: ComposeMode): String {
    return if (tool.kind == PersonaKind.LOVE) {
        "${tool.code}:${loveMode.value}"
    } else {
        tool.code
    }
}

internal fun formatToolLabel(tool: ChatTool): String = formatToolLabel(tool, ComposeMode.EXPRESS)
