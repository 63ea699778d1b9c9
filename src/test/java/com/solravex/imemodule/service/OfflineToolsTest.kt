package com.solravex.imemodule.service

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ExpressionParser
import unnamed.ExpressionSuggestions
import unnamed.UnknownFunctionException

/** The offline tools' calculator: typed in the panel, its result commits on tap; the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class OfflineToolsTest {

    @Test
    fun anExpressionTypedInTheToolCommitsWithItsResult() {
        val host = ImeHost().start()
        for (tap in listOf("open:OFFLINE_TOOLS", "item:1", "item:+", "item:2", "item:*", "item:3", "item:^", "item:2")) host.tap(tap)
        assertEquals("", host.editorText())
        host.tap("item:=19")
        assertEquals("1+2*3^2=19", host.editorText())
    }

    @Test
    fun evaluatesPrecedenceSignsPercentAndFunctions() {
        assertEquals(-7.0, ExpressionParser("-2^3+1").parse().evaluate(), 0.0)
        assertEquals(2.5, ExpressionParser("(2+3)*50%").parse().evaluate(), 1e-9)
        assertEquals(8.0, ExpressionParser("pow(2,3)").parse().evaluate(), 0.0)
        assertEquals("=25%", ExpressionSuggestions.buildSuggestions("1/4", "1/4")[1])
    }

    @Test(expected = UnknownFunctionException::class)
    fun anUnknownNameIsRejected() {
        ExpressionParser("foo(2)").parse()
    }

    @Test
    fun aFailedEvaluationOffersOnlyTheOperatorKeys() {
        assertArrayEquals(arrayOf("=", "+", "-", "*", "/", "%", ".", ",", "'", "(", ")"),
            ExpressionSuggestions.buildSuggestions("1/0", "1/0"))
    }
}
