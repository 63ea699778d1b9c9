package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the cloud voice engine rests on: the recording limits and the token answer's checks. */
@RunWith(RobolectricTestRunner::class)
class VoiceRulesTest {
    @Test
    fun recordingEndsOnSilenceUnlessHeardAgainAndAtItsLongestTime() {
        val limiter = RecordingLimiter(RecordingLimits(maxDurationSeconds = 30, maxSilenceSeconds = 5))
        limiter.begin(1_000)
        limiter.lastActivityAt = 4_000
        assertNull(limiter.check(8_999))
        assertEquals(RecordingStop.Silence, limiter.check(9_000))
        limiter.lastActivityAt = 30_000
        assertEquals(RecordingStop.Maximum, limiter.check(31_000))
    }

    @Test
    fun tokenAnswersThatAreRefusedOrInvalidGiveTheirMessages() {
        fun message(body: String) = runCatching { VoiceResponseParser.parseResponse(body) }.exceptionOrNull()?.message
        assertEquals("登录状态已失效，请打开 App 重新登录", message("""{"code":519,"data":""}"""))
        // A token without the "st-" prefix is not a session.
        assertEquals(
            "语音凭证无效或已过期，请重试",
            message("""{"code":0,"time":100,"data":{"token":"bad-token","expires_at":700,"endpoint":"wss://dashscope.aliyuncs.com/api-ws/v1/inference","model":"fun-asr-realtime"}}"""),
        )
    }
}
