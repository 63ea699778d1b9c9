package unnamed

import com.alibaba.fastjson.JSONObject

/**
 * What AiStreamClient reports of one streamed request, on the main looper: each SSE event, the end
 * of the stream, an error body that was not a stream, an HTTP error status, or a failure to connect.
 */
interface StreamListener {
    fun onEvent(payload: JSONObject, event: String)
    fun onComplete()
    fun onResponseError(code: Int, message: String)
    fun onHttpError(code: Int, message: String)
    fun onFailure(message: String)
}
