/*
 * Holds all inputs for one AI expert request, including prior conversation messages and a thinking
 * flag.
 */
package unnamed

import com.alibaba.fastjson.JSONObject

data class AiExpertRequestData(
    val requestId: String,
    val tool: ChatTool,
    val mode: String,
    val text: String,
    val images: List<AiUploadedImage>,
    val options: JSONObject,
    val conversation: List<AiConversationMessage>,
    val thinking: Boolean
)
