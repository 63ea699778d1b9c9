package unnamed

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.solravex.stub.server.AppServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/** The requests as the panels sign them, and the answers as their clients read them. */
@RunWith(RobolectricTestRunner::class)
class ServerProtocolTest {
    private val init = JSON.parseObject(AppServer.initData(AppServer.newAccount(true, 0)))

    private fun open(url: String, token: String, salt: String, contentType: String, body: String): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        val time = (System.currentTimeMillis() / 1000).toString()
        val key = MessageDigest.getInstance("MD5").digest((time + salt).toByteArray()).joinToString("") { "%02x".format(it) }
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("token", token)
        conn.setRequestProperty("time", time)
        conn.setRequestProperty("key", key)
        conn.setRequestProperty("app", "keyboard")
        conn.setRequestProperty("Content-Type", contentType)
        conn.outputStream.use { it.write(body.toByteArray()) }
        return conn
    }

    private fun search(token: String, salt: String) =
        open(init.getString("keyboard_search_url"), token, salt, "application/x-www-form-urlencoded;charset=UTF-8", "keyword=%E6%99%9A%E5%AE%89&page=1")

    @Test
    fun unsignedRequestsGet519AndSignedOnesTheirAnswer() {
        val token = init.getString("token")
        val salt = init.getString("salt")
        assertEquals(519, search("", salt).responseCode)
        assertEquals(519, search(token, salt + "x").responseCode)
        val signed = search(token, salt)
        assertEquals(200, signed.responseCode)
        // SearchPanel opens the "encrypt":1 answer with AesDecryptor.
        val list = JSON.parseArray(AesDecryptor.decryptResponse(JSON.parseObject(signed.inputStream.reader().readText()).getString("data")))
        assertTrue(list.getJSONObject(0).getJSONArray("item").getJSONObject(1).getString("content").contains("晚安"))
        // A non-member without free uses is sent to the plans.
        val spent = AppServer.newAccount(false, 0)
        val reply = open(init.getString("key_ai_url"), spent, salt, "application/x-www-form-urlencoded;charset=UTF-8", "prompt=hi&style=x&style_id=1&custom_id=0")
        assertEquals(522, reply.responseCode)
    }

    @Test
    fun expertAnswerStreamsAsSseEventsThatTheParserJoins() {
        val body = """{"request_id":"r1","tool_code":"blessing_master","mode":"chat","text":"","thinking":false,
            "options":{"occasion":"birthday","recipient":"mother"},"conversation":[],"images":[]}"""
        val conn = open(init.getString("ai_expert_url"), init.getString("token"), init.getString("salt"), "application/json; charset=UTF-8", body)
        assertEquals(200, conn.responseCode)
        assertTrue(conn.contentType.contains("text/event-stream"))
        val deltas = mutableListOf<String>()
        var done: JSONObject? = null
        // Read as AiStreamClient reads it: line by line through SseEventParser.
        val parser = SseEventParser { event, payload ->
            if (event == "content_delta") deltas += payload.getString("text")
            if (event == "request_done") done = payload
        }
        conn.inputStream.bufferedReader().use { reader ->
            while (true) parser.processLine(reader.readLine() ?: break)
        }
        parser.flush()
        assertTrue(deltas.size > 1)
        assertEquals(done!!.getString("content"), deltas.joinToString(""))
        val choices = ChoiceParser.parseChoices(done!!)
        assertEquals(3, choices.size)
        assertTrue(choices.all { it.contains("生日快乐") && it.contains("妈妈") })
    }
}
