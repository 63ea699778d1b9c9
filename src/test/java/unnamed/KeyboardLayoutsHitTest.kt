package unnamed

import org.robolectric.RuntimeEnvironment
import com.solravex.imemodule.application.ImeSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyboardLayoutsHitTest {
    private val viewport = ViewportMetrics(1000, 800, LayoutMode.DEFAULT)

    @Before
    fun setUp() {
        ImeSdkApplication.prepareForImeService(RuntimeEnvironment.getApplication())
        KeyboardLayouts.getInstance().reload()
    }

    @Test
    fun everyT9KeyIsHitInsideItsEdgesAndNotPastThem() {
        val layout = KeyboardLayouts.getInstance().getLayout(8192, viewport)
        val keys = layout.keyRows.flatten()
        for (key in keys) {
            // Left spanX, right spanY, top gridRow, bottom gridColumn, as computeLayout stores them.
            assertSame(key, layout.findKeyAt((key.spanX + key.spanY) / 2, (key.gridRow + key.gridColumn) / 2))
            assertSame(key, layout.findKeyAt(key.spanX, key.gridRow))
            // The right edge is exclusive.
            assertNotSame(key, layout.findKeyAt(key.spanY, (key.gridRow + key.gridColumn) / 2))
        }
        val abc = layout.findKeyByCode(9)!!
        assertEquals(listOf(9, 10), listOf(abc, layout.findKeyAt(abc.spanY + 1, abc.gridRow + 1)!!).map { it.code })
        assertNull(layout.findKeyAt(500, 800))
    }
}
