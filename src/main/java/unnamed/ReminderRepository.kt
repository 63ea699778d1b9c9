/*
 * Builds a day-by-day list of festival occurrences and stores reminder choices for them.
 * getFestivalsForMonth walks from the given day to December 31 of the following year. For each day
 * it gathers fixed solar dates, weekday-rule holidays, lunar dates, Qingming and New Year's Eve.
 * Each occurrence is flagged reminded when a stored reminder has the same festival code and epoch
 * day. updateReminder adds or removes that pairing, and loadUnseenReminders returns today's unseen
 * reminders and then marks them seen. Every day is pinned to 12:00 Shanghai time, so all three
 * paths compute the same epoch-day numbers.
 */
package unnamed

import com.nlf.calendar.util.SolarUtil
import com.solravex.imemodule.database.DataBaseKT
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ReminderRepository {

    /**
     * Every calendar and formatter uses this zone, so day boundaries follow Shanghai time.
     */
    val SHANGHAI_ZONE = TimeZone.getTimeZone("Asia/Shanghai")

    fun getFestivalsForMonth(monthTimeMillis: Long): ArrayList<FestivalOccurrence> {
        // 开始时间 = 指定日期 (12:00:00)，结束时间 = 次年十二月三十一日 (12:00:00)
        val calendar = getChinaCalendar(monthTimeMillis)
        // If the start falls in year Y, the walk runs through December 31 of Y + 1, at noon.
        val endCalendar = getChinaCalendar(monthTimeMillis).apply {
            set(Calendar.YEAR, get(Calendar.YEAR) + 1)
            set(Calendar.MONTH, Calendar.DECEMBER)
            set(Calendar.DAY_OF_MONTH, 31)
        }

        val db = DataBaseKT.getInstance()
        // Noon in Shanghai is 04:00 UTC, so dividing by the milliseconds in a day gives the epoch
        // day of that same calendar date.
        val reminders = db.getDao2().getRemindersOn(calendar.timeInMillis / (24 * 60 * 60 * 1000L))
        // If two reminders share a code and epoch day, associateBy keeps the last one.
        val reminderMap = reminders.associateBy { it.festivalCode to it.dateEpochDay }

        val result = ArrayList<FestivalOccurrence>()
        // A clone is used so that calendar itself is not changed. This copy stays at 12:00 as it
        // advances one day at a time.
        val tempCal = calendar.clone() as Calendar
        val mdFormat = SimpleDateFormat("MM月dd日 · E", Locale.CHINA).apply {
            timeZone = SHANGHAI_ZONE
        }
        val epochDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply {
            timeZone = SHANGHAI_ZONE
        }

        while (!tempCal.after(endCalendar)) {
            val y = tempCal.get(Calendar.YEAR)
            val m = tempCal.get(Calendar.MONTH) + 1
            val d = tempCal.get(Calendar.DAY_OF_MONTH)

            val calendarFrom = Calendar.getInstance(SHANGHAI_ZONE, Locale.CHINA)
            // clear() drops the current time before the date is set, so only y, m and d at 12:00
            // remain.
            calendarFrom.clear()
            calendarFrom.set(y, m - 1, d, 12, 0, 0)

            val solar = LunarDate.of(y, m, d)
            val lunar = LunarDay(solar)

            val occurrences = mutableListOf<Pair<String, String>>()

            // 1. 公历固定节日
            // new_year (101), valentine (214), womens_day (308), labour_day (501), youth_day (504), love_520 (520), childrens_day (601), party_day (701), army_day (801), teachers_day (910), national_day (1001), halloween (1031), christmas_eve (1224), christmas (1225)

            val key = m * 100 + d
            when (key) {
                101 -> occurrences.add("new_year" to "元旦")
                214 -> occurrences.add("valentine" to "情人节")
                308 -> occurrences.add("womens_day" to "妇女节")
                501 -> occurrences.add("labour_day" to "劳动节")
                504 -> occurrences.add("youth_day" to "青年节")
                520 -> occurrences.add("love_520" to "520")
                601 -> occurrences.add("childrens_day" to "儿童节")
                701 -> occurrences.add("party_day" to "建党节")
                801 -> occurrences.add("army_day" to "建军节")
                910 -> occurrences.add("teachers_day" to "教师节")
                1001 -> occurrences.add("national_day" to "国庆节")
                1031 -> occurrences.add("halloween" to "万圣节")
                1224 -> occurrences.add("christmas_eve" to "平安夜")
                1225 -> occurrences.add("christmas" to "圣诞节")
            }

            // 2. 按月份第几个星期几计算的节日
            calendarFrom.apply {
                val month = get(Calendar.MONTH) + 1
                val day = get(Calendar.DAY_OF_MONTH)
                val dayOfWeek = get(Calendar.DAY_OF_WEEK)

                // A month's first Sunday falls on days 1 to 7. So days 8 to 14 hold the second
                // Sunday of May, days 15 to 21 the third Sunday of June, and days 22 to 28 the
                // fourth Thursday of November.
                val festival: Pair<String, String>? = when {
                    dayOfWeek == Calendar.SUNDAY && month == 5 && day in 8..14 -> "mothers_day" to "母亲节"
                    dayOfWeek == Calendar.SUNDAY && month == 6 && day in 15..21 -> "fathers_day" to "父亲节"
                    dayOfWeek == Calendar.THURSDAY && month == 11 && day in 22..28 -> "thanksgiving" to "感恩节"
                    else -> null
                }
                festival?.let { occurrences.add(it) }
            }

            // 3. 农历节日
            val lKey = (lunar.month * 100 + lunar.day)
            when (lKey) {
                101 -> occurrences.add("spring_festival" to "春节")
                115 -> occurrences.add("lantern_festival" to "元宵节")
                202 -> occurrences.add("dragon_heads" to "龙抬头")
                505 -> occurrences.add("dragon_boat" to "端午节")
                707 -> occurrences.add("qixi" to "七夕节")
                815 -> occurrences.add("mid_autumn" to "中秋节")
                909 -> occurrences.add("double_ninth" to "重阳节")
                1208 -> occurrences.add("laba" to "腊八节")
                1223 -> occurrences.add("little_new_year_north" to "北方小年")
                1224 -> occurrences.add("little_new_year_south" to "南方小年")
            }

            // 4. 节气
            val sTermName = lunar.festivals.entries.firstOrNull {
                it.value.year == lunar.date.year && it.value.month == lunar.date.month && it.value.day == lunar.date.day
            }?.key?.let {
                when (it) {
                    "LI_CHUN" -> "立春"
                    "JING_ZHE" -> "惊蛰"
                    "YU_SHUI" -> "雨水"
                    "DONG_ZHI" -> "冬至"
                    "XIAO_HAN" -> "小寒"
                    "DA_HAN" -> "大寒"
                    "DA_XUE" -> "大雪"
                    else -> it
                }
            }
            // Only a term name equal to 清明 adds an occurrence.
            if (sTermName == "清明") {
                occurrences.add("qingming" to "清明节")
            }

            // 5. 除夕
            var y2 = solar.year
            var m2 = solar.month
            var d2 = solar.day
            // 1582 年 10 月历法跳过的十天
            if (y2 == 1582 && m2 == 10 && d2 > 4) {
                d2 -= 10
            }
            // 次日为正月初一时当天即为除夕
            var d3 = d2 + 1

            // 寻求大年初一
            var daysInMonth = SolarUtil.getDaysOfMonth(y2, m2)
            while (d3 > daysInMonth) {
                d3 -= daysInMonth
                m2 += 1
                if (m2 > 12) {
                    m2 = 1
                    y2 += 1
                }
                daysInMonth = SolarUtil.getDaysOfMonth(y2, m2)
            }
            // This puts back the ten days removed above when the next day lands after October 4,
            // 1582.
            if (y2 == 1582 && m2 == 10 && d3 > 4) {
                d3 += 10
            }
            val lNewYear = LunarDate(y2, m2, d3, solar.hour, solar.minute, solar.second)
            val dayNewYear = LunarDay(lNewYear)
            // The day is New Year's Eve only when the following day is lunar month 1, day 1.
            if (dayNewYear.month == 1 && dayNewYear.day == 1) {
                occurrences.add("new_year_eve" to "除夕")
            }

            // 根据 key (code) 去重
            val distinctOccurrences = occurrences.distinctBy { it.first }

            val convertedSolar = LunarDate.of(y, m, d).toLunarDay()
            // Every occurrence on the same day shares this label.
            val lunarDateStr = "农历${convertedSolar.monthLabel()}月${convertedSolar.dayLabel()}"

            // This uses the same noon-based division as reminders and updateReminder, so the
            // (code, epoch day) keys line up.
            val timestampEpoch = tempCal.timeInMillis / (24 * 60 * 60 * 1000L)

            for ((code, name) in distinctOccurrences.distinctBy { it.first }) {
                result.add(
                    FestivalOccurrence(
                        festivalCode = code,
                        festivalName = name,
                        epochDay = timestampEpoch,
                        isoDate = epochDateFormat.format(Date(tempCal.timeInMillis)),
                        displayDate = mdFormat.format(Date(tempCal.timeInMillis)),
                        lunarDateStr = lunarDateStr,
                        reminded = reminderMap.containsKey(code to timestampEpoch)
                    )
                )
            }

            // The loop stops once tempCal is after endCalendar, so December 31 itself is included.
            tempCal.add(Calendar.DAY_OF_MONTH, 1)
        }

        return result
    }

    /**
     * Enabling inserts a reminder stamped with the current time and 0L. Disabling deletes by code
     * and epoch day, the same pair that forms the festival_reminder primary key.
     */
    fun updateReminder(occurrence: FestivalOccurrence, enabled: Boolean) {
        val db = DataBaseKT.getInstance()
        if (enabled) {
            db.getDao2().insert(
                FestivalReminder(
                    occurrence.festivalCode,
                    occurrence.festivalName,
                    occurrence.epochDay,
                    System.currentTimeMillis(),
                    0L
                )
            )
        } else {
            db.getDao2().delete(occurrence.festivalCode, occurrence.epochDay)
        }
    }

    fun loadUnseenReminders(): ArrayList<FestivalReminder> {
        val calendar = getChinaCalendar(System.currentTimeMillis())
        // Today's epoch day is computed from noon, like every other epoch day here.
        val epochDay = calendar.timeInMillis / (24 * 60 * 60 * 1000L)
        val db = DataBaseKT.getInstance()

        // The unseen ones are read before they are marked seen, so the toolbar marks them once.
        val unseen = db.getDao2().getUnseenRemindersFor(epochDay)
        db.getDao2().markSeen(epochDay)
        return unseen
    }

    /**
     * Keeps the date of timeInMillis in Shanghai time and replaces its time of day. This keeps the
     * division by a day's milliseconds on the Shanghai date.
     */
    private fun getChinaCalendar(timeInMillis: Long): Calendar {
        // 将时间对齐到当天 12:00:00 (上海时区)
        return Calendar.getInstance(SHANGHAI_ZONE, Locale.CHINA).apply {
            this.timeInMillis = timeInMillis
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }
}
