package unnamed

import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar

/**
 * The Chinese lunar date of a solar date (lunar-java's Lunar): month (negative in a leap month) and
 * day, their Chinese labels, and the solar terms around its lunar year by name with their dates.
 */
class LunarDay(val date: LunarDate) {
    private val lunar = Lunar(date.solar)
    val month: Int get() = lunar.month
    val day: Int get() = lunar.day
    val festivals: Map<String, Solar> get() = lunar.jieQiTable

    fun monthLabel(): String = lunar.monthInChinese

    fun dayLabel(): String = lunar.dayInChinese
}
