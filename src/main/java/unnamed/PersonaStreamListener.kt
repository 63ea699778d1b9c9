package unnamed

import com.alibaba.fastjson.JSONObject

/** What StreamClient tells of its persona stream, on the main thread. */
interface PersonaStreamListener {
    /** One server-sent event: content_delta, slot_done, request_done or request_error. */
    fun handleEvent(payload: JSONObject, eventName: String)

    /** A status other than 200, with the error body. */
    fun onHttpError(code: Int, message: String)

    /** The stream ended after its last event. */
    fun onStreamClosed()

    fun onFailure(message: String)
}
