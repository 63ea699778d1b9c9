/*
 * Returns a non-blank draft unchanged; a blank draft becomes a fixed prompt only for LOVE kind,
 * EXPRESS mode with an image.
 */
package unnamed

object DraftResolver {
    @JvmStatic
    fun resolveDraft(
        kind: PersonaKind,
        loveMode: ComposeMode,
        draft: String,
        hasImage: Boolean
    ): String {
        if (draft.isNotBlank()) return draft
        return if (kind == PersonaKind.LOVE && loveMode == ComposeMode.EXPRESS && hasImage) {
            "请根据图片内容，帮我表达想对TA说的话"
        } else {
            draft
        }
    }
}
