/*
 * Holds one conversation message as a role string and its content.
 */
package unnamed

data class AiConversationMessage(
    val role: String,
    val content: String
)
