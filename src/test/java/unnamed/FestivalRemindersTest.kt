package unnamed

import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.service.ImeHost
import com.solravex.stub.server.AppServer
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

    /** Today's reminder puts 节日祝福 on the toolbar once; it opens the blessing tool with the coming festivals. */
    @Test
    fun todaysReminderShowsOnTheToolbarAndOpensTheFestivalCard() {
        ImeSdkApplication.prepareForImeService(RuntimeEnvironment.getApplication())
        val today = Calendar.getInstance(ReminderRepository.SHANGHAI_ZONE).apply { set(Calendar.HOUR_OF_DAY, 12) }
        val epochDay = today.timeInMillis / (24 * 60 * 60 * 1000L)
        DataBaseKT.getInstance().getDao2().insert(FestivalReminder("birthday", "生日", epochDay, System.currentTimeMillis(), 0L))
        val host = ImeHost(initData = AppServer.initData(AppServer.newAccount(true, 0))).start()
        val bar = host.service.mInputView.mSkbCandidatesBarView
        assertTrue(bar.festivalReminderEnabled)
        assertTrue(ReminderRepository.loadUnseenReminders().isEmpty())

        host.tap("item:祝福")
        assertTrue(host.texts().contains("🎁 祝福大师"))
        val spring = host.texts().first { it.startsWith("春节") }
        assertTrue(spring, spring.contains("农历正月初一") && spring.endsWith("提醒我"))
        host.tap("ui:$spring")
        assertTrue(host.texts().toString(), host.texts().contains(spring.replace("提醒我", "已提醒")))
    }
}
