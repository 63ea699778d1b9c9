/*
 * Holds a decoded response: a numeric code, an optional JSON payload and a message.
 */
package unnamed

import com.alibaba.fastjson.JSONObject

data class Decoded(
    val code: Int,
    val data: JSONObject?,
    val message: String
)
