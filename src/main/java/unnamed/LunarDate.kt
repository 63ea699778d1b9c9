package unnamed

import com.nlf.calendar.Solar

/** A solar (Gregorian) date and time of the festival reminders, over lunar-java's Solar. */
class LunarDate(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0, second: Int = 0) {
    val solar = Solar(year, month, day, hour, minute, second)
    val year: Int get() = solar.year
    val month: Int get() = solar.month
    val day: Int get() = solar.day
    val hour: Int get() = solar.hour
    val minute: Int get() = solar.minute
    val second: Int get() = solar.second

    fun toLunarDay(): LunarDay = LunarDay(this)

    companion object {
        fun of(year: Int, month: Int, day: Int): LunarDate = LunarDate(year, month, day)
    }
}
