/*
 * Picks a voice input engine from a clone of the SDK init data and exposes start and stop over it.
 * The engine is fixed at construction, and start and stop forward to it, with stop going through
 * destroy.
 */
package unnamed

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.solravex.imemodule.application.ImeSdkApplication

class ImeEngineHolder(context: Context, callbacks: VoiceInputCallback) {
    val engine: ServiceController

    init {
        val cloned = ImeSdkApplication.getInitData().clone() as JSONObject
        // The SpeechRecognitionController is used when the data names the system provider or
        // yields no voice token URL; otherwise VoiceRecognizer receives the cloned data.
        engine = if (VoiceUrlUtils.isSystemVoiceProvider(cloned) || VoiceUrlUtils.buildVoiceTokenUrl(cloned) == null) {
            SpeechRecognitionController(context, callbacks)
        } else {
            VoiceRecognizer(context, cloned, callbacks)
        }
    }

    fun start() = engine.start()

    fun stop() = engine.destroy()
}
