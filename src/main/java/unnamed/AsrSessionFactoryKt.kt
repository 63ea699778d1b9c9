/*
 * Checks a JSON session payload and builds an AsrSessionConfig; any bad token, expiry, endpoint or
 * model makes require throw IllegalArgumentException.
 */
package unnamed

import com.alibaba.fastjson.JSONObject
import kotlin.math.min

fun createAsrSession(data: JSONObject, nowMs: Long): AsrSessionConfig {
    val token = data.getString("token").orEmpty()
    require(token.startsWith("st-") && token.length in 8..4_096 && token.none(Char::isWhitespace))
    // Expiry must be more than 10 past nowMs, in the same units.
    require(
        nowMs > 0 && data.getLongValue("expires_at") > nowMs + 10
    )
    val endpoint = data.getString("endpoint").orEmpty()
    require(VoiceUrlUtils.isValidVoiceWsUrl(endpoint))
    val model = data.getString("model").orEmpty()
    require(
        model == "fun-asr-realtime" || model == "fun-asr-realtime-2026-02-28"
    )
    val duration = IntValueParser.parseIntInRange(
        data.get("max_recording_seconds"),
        60,
        10..300
    )
    val silence = IntValueParser.parseIntInRange(
        data.get("silence_timeout_seconds"),
        10,
        3..60
    )
    // The silence limit is capped at the duration: a duration of 20 and a silence timeout of 45
    // give limits of 20 and 20.
    return AsrSessionConfig(
        token = token,
        endpoint = endpoint,
        model = model,
        limits = RecordingLimits(duration, min(duration, silence))
    )
}
