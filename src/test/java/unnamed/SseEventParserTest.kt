package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SseEventParserTest {
    private val events = mutableListOf<Pair<String, String>>()
    private val parser = SseEventParser { name, payload -> events += name to payload.getString("text") }

    @Test
    fun joinsDataLinesAndDispatchesOnBlankLine() {
        listOf(": comment", "event: delta", "data: {\"text\":", "data:   \"你好\"}", "").forEach(parser::processLine)
        assertEquals(listOf("delta" to "你好"), events)
    }

    @Test
    fun dropsBrokenJsonAndResetsTheEventName() {
        listOf("event: delta", "data: {broken", "", "data: {\"text\":\"ok\"}").forEach(parser::processLine)
        parser.flush()
        assertEquals(listOf("message" to "ok"), events)
    }
}
