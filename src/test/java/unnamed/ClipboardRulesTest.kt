package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules that clipboard history and phrase insertion rest on. */
class ClipboardRulesTest {
    @Test
    fun clipsAreClassifiedAsTheClipboardPanelFiltersThem() {
        assertEquals(
            listOf("TEXT", "LINK", "NUMBER", "MIXED", "LINK"),
            listOf("会议改到三点", "https://example.org/a?b=1", "+86 138-0013-8000", "验证码 482913", "看 www.example.org 吧")
                .map { ContentUtils.classify(it).name },
        )
    }

    @Test
    fun aTemplateFillsItsFieldsAndTheClipboardAndPlacesTheCursor() {
        val template = "{{名字}}你好，{{光标}}{{剪贴板}}{{地点}}"
        assertEquals(listOf("名字", "地点"), TemplateUtils.parseTemplate(template).customFields.map { it.name })

        val expansion = TemplateUtils.renderTemplate(template, "三点开会", mapOf("名字" to "李雷"))
        assertEquals("李雷你好，三点开会", expansion.text)
        assertEquals(5, expansion.cursor)
        assertEquals(listOf("地点"), expansion.missingFields)
    }
}
