package unnamed

import com.solravex.imemodule.application.ImeSdkApplication
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The festival reminders: the lunar conversion, a month's festivals and a reminder switched on and off. */
@RunWith(RobolectricTestRunner::class)
class FestivalRemindersTest {

    private fun february2026(): List<FestivalOccurrence> {
        ImeSdkApplication.prepareForImeService(RuntimeEnvironment.getApplication())
        val month = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")).apply { clear(); set(2026, Calendar.FEBRUARY, 1, 12, 0, 0) }
        return ReminderRepository.getFestivalsForMonth(month.timeInMillis).filter { it.isoDate.startsWith("2026-02") }
    }

    @Test
    fun solarDatesConvertToTheLunarCalendar() {
        val newYear = LunarDate.of(2026, 2, 17).toLunarDay()
        assertEquals(1, newYear.month)
        assertEquals(1, newYear.day)
        assertEquals("农历正月初一", "农历${newYear.monthLabel()}月${newYear.dayLabel()}")
        val midAutumn = LunarDate.of(2025, 10, 6).toLunarDay()
        assertEquals(815, midAutumn.month * 100 + midAutumn.day)
        assertEquals("清明", LunarDate.of(2026, 4, 5).toLunarDay().festivals.entries.first { it.value.year == 2026 && it.value.month == 4 }.key)
    }

    @Test
    fun theMonthListsItsFestivalsAndAReminderIsSwitchedOnAndOff() {
        val festivals = february2026()
        val spring = festivals.single { it.festivalCode == "spring_festival" }
        assertEquals("2026-02-17", spring.isoDate)
        assertEquals("农历正月初一", spring.lunarDateStr)
        assertEquals("2026-02-16", festivals.single { it.festivalCode == "new_year_eve" }.isoDate)
        assertEquals("2026-02-14", festivals.single { it.festivalCode == "valentine" }.isoDate)
        assertFalse(spring.reminded)

        ReminderRepository.updateReminder(spring, true)
        assertTrue(february2026().single { it.festivalCode == "spring_festival" }.reminded)
        ReminderRepository.updateReminder(spring, false)
        assertFalse(february2026().single { it.festivalCode == "spring_festival" }.reminded)
    }
}
