package com.solravex.imemodule.application

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImeHostInitCoordinatorTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun storesTheHostOptionsAsInitDataWithANewRevision() {
        val app = ImeSdkApplication.prepareForImeService(context)
        val before = ImeSdkApplication.getInitDataRevision()

        assertTrue(ImeHostInitCoordinator.submit(context, """{"token":"tk-7","love_value":42}""", app))

        assertEquals("tk-7", ImeSdkApplication.getInitData().getString("token"))
        assertEquals(42, ImeSdkApplication.getInitData().getIntValue("love_value"))
        assertEquals(before + 1, ImeSdkApplication.getInitDataRevision())
        // The panels read the same data from prefs "data"/"value".
        val stored = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("value", null)
        assertTrue(stored!!.contains("tk-7"))
    }

    @Test
    fun refusesOptionsThatAreNotAJsonObject() {
        val app = ImeSdkApplication.prepareForImeService(context)
        ImeHostInitCoordinator.submit(context, """{"salt":"s1"}""", app)
        val revision = ImeSdkApplication.getInitDataRevision()

        assertFalse(ImeHostInitCoordinator.submit(context, "[1,2]", app))
        assertFalse(ImeHostInitCoordinator.submit(context, "{not json", app))

        assertEquals("s1", ImeSdkApplication.getInitData().getString("salt"))
        assertEquals(revision, ImeSdkApplication.getInitDataRevision())
    }
}
