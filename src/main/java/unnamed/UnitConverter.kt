/*
 * Converts numbers between units of one category, formats the results, writes integers and money
 * amounts as Chinese text, and does yyyy-MM-dd date arithmetic. Each unit maps to its category's
 * base through value * scale + offset, so convertUnit goes into the base unit and back out.
 * toChineseCurrency builds on toChineseNumber, which splits a number into four-digit groups for
 * groupToChinese. The date helpers parse and format strictly in UTC, except getTodayDate, which
 * uses the device time zone.
 */
package unnamed

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 实时单位换算核心（领域层，Android 无关）
 *
 * 覆盖：长度、重量、面积、温度、数据大小、时间的换算，以及金额与日期的文本转换
 */
object UnitConverter {

    /**
     * Shared by parsing, weekday lookup and day addition, so day arithmetic is never moved by
     * local daylight-saving shifts.
     */
    private val UTC_TIME_ZONE: TimeZone = TimeZone.getTimeZone("UTC")
    // --- 单位定义 ---

    private val units: List<UnitDefinition> = listOf(
        // 长度：以 m 为基准
        UnitDefinition("mm", "", "mm", UnitCategory.LENGTH, scale = 0.001),
        UnitDefinition("", "", "", UnitCategory.LENGTH, scale = 0.01),
        UnitDefinition("", "", "", UnitCategory.LENGTH, scale = 1.0),
        UnitDefinition("", "", "", UnitCategory.LENGTH, scale = 1000.0),
        UnitDefinition("inch", "", "", UnitCategory.LENGTH, scale = 0.0254),
        UnitDefinition("foot", "", "", UnitCategory.LENGTH, scale = 0.3048),
        UnitDefinition("yard", "", "", UnitCategory.LENGTH, scale = 0.9144),
        UnitDefinition("mile", "", "", UnitCategory.LENGTH, scale = 1609.344),

        // 重量：以 kg 为基准
        UnitDefinition("", "", "", UnitCategory.MASS, scale = 0.001),
        UnitDefinition("", "", "", UnitCategory.MASS, scale = 1.0),
        UnitDefinition("tonne", "", "", UnitCategory.MASS, scale = 1000.0),
        UnitDefinition("", "", "", UnitCategory.MASS, scale = 0.028349523125),
        UnitDefinition("", "", "", UnitCategory.MASS, scale = 0.45359237),

        // 面积：以 m² 为基准
        UnitDefinition("", "", "", UnitCategory.AREA, scale = 1.0),
        UnitDefinition("", "", "", UnitCategory.AREA, scale = 1_000_000.0),
        UnitDefinition("", "", "", UnitCategory.AREA, scale = 666.6666666667),
        UnitDefinition("hectare", "", "", UnitCategory.AREA, scale = 10000.0),

        // 温度：仿射换算 value * scale + offset → 基准为 ℃
        UnitDefinition("", "", "", UnitCategory.TEMPERATURE, scale = 1.0, offset = 0.0),
        UnitDefinition("", "", "", UnitCategory.TEMPERATURE, scale = 5.0 / 9.0, offset = -160.0 / 9.0),
        UnitDefinition("", "", "", UnitCategory.TEMPERATURE, scale = 1.0, offset = -273.15),

        // 数据大小：以 byte 为基准，二进制前缀
        UnitDefinition("byte", "", "", UnitCategory.DATA, scale = 1.0),
        UnitDefinition("", "", "", UnitCategory.DATA, scale = 1024.0),
        UnitDefinition("", "", "", UnitCategory.DATA, scale = 1024.0 * 1024.0),
        UnitDefinition("", "", "", UnitCategory.DATA, scale = 1024.0 * 1024.0 * 1024.0),
        UnitDefinition("", "", "", UnitCategory.DATA, scale = 1024.0 * 1024.0 * 1024.0 * 1024.0),

        // 时间：以秒为基准
        UnitDefinition("second", "", "", UnitCategory.TIME, scale = 1.0),
        UnitDefinition("minute", "", "", UnitCategory.TIME, scale = 60.0),
        UnitDefinition("hour", "", "", UnitCategory.TIME, scale = 3600.0),
        UnitDefinition("day", "", "", UnitCategory.TIME, scale = 86400.0),
    )

    /**
     * Keeps table order, and gives an empty list when no unit has the category.
     */
    fun unitsInCategory(category: UnitCategory): List<UnitDefinition> = units.filter { it.category == category }

    // --- 换算 ---
    // 组内数位单位与万进分组单位
    private val digitUnits = arrayOf("", "", "", "")
    private val groupUnits = arrayOf("", "", "", "")
    /**
     * associateBy keeps the last unit when two units share a unitId.
     */
    private val unitsById: Map<String, UnitDefinition> = units.associateBy { it.unitId }

    /**
     * 将 [value] 从 [fromUnitId] 换算到 [toUnitId]；单位未知、类别不同或结果非有限值时返回 null
     */
    fun convertUnit(value: Double, fromUnitId: String, toUnitId: String): Double? {
        if (value.isInfinite() || value.isNaN()) return null
        val from = unitsById[fromUnitId] ?: return null
        val to = unitsById[toUnitId] ?: return null
        // Units from different categories have no common base, so the pair gives null.
        if (from.category != to.category) return null
        // With scale 5/9 and offset -160/9, 212 becomes 212*5/9 - 160/9 = 100 in the base unit;
        // converting to scale 1 and offset -273.15 gives (100 + 273.15) / 1 = 373.15.
        val result = (value * from.scale + from.offset - to.offset) / to.scale

        // Overflow, such as a value near Double.MAX_VALUE times 1024^4, gives Infinity and returns
        // null.
        return if (result.isInfinite() || result.isNaN()) null else result
    }

    /**
     * 将换算数值格式化为候选词文本，输出精度最多 8 位小数，去除尾部零
     */
    fun formatNumber(value: Double): String {
        if (value.isInfinite() || value.isNaN()) return ""
        // Examples: 1.0/3 becomes 0.33333333, 2.50 becomes 2.5, HALF_UP turns 0.123456785 into
        // 0.12345679, and toPlainString prints 1000 instead of 1E+3.
        return BigDecimal.valueOf(value).setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }

    /**
     * 将非负整数按万进分组转为中文数字文本
     */
    fun toChineseNumber(number: Long): String {
        // Zero needs its own case because the loop below never runs for it, and neither does it
        // run for a negative number.
        if (number == 0L) return ""
        var result = ""
        var lastWasZero = false
        var n = number
        var groupIndex = 0
        while (n > 0) {
            // Groups are taken from the lowest four digits upward: 100000056 splits into 56, 0 and
            // 1, at groupIndex 0, 1 and 2.
            val group = (n % 10_000).toInt()
            n /= 10_000
            if (group == 0) {
                // An all-zero group marks a gap only once some lower group has been written, so
                // trailing zero groups add nothing.
                if (result.isNotEmpty()) lastWasZero = true
                groupIndex++
                continue
            }
            if (lastWasZero) result = "" + result
            lastWasZero = group < 1000 // 不足 1000 的组，其上一组之后需补一个零位
            // Each new group is put in front of the lower groups, and groupIndex picks its group
            // unit by position.
            result = groupToChinese(group) + groupUnits[groupIndex] + result
            groupIndex++
        }
        return result.trimEnd(*charArrayOf())
    }

    /**
     * 将 1–9999 的数组转为中文数字文本
     */
    private fun groupToChinese(group: Int): String {
        // digit[0] holds the ones place and digit[3] the thousands, which matches the indexing of
        // digitUnits.
        val digit = IntArray(4)
        var g = group
        for (i in 0..3) {
            digit[i] = g % 10
            g /= 10
        }
        val sb = StringBuilder()
        var lastWasZero = false
        // Walks from thousands down: for 1005 it emits the 1, notes the two inner zeros once, then
        // emits the 5.
        for (i in 3 downTo 0) {
            val d = digit[i]
            if (d == 0) {
                // 末尾的 0 不输出，中间连续的 0 只补一个零位
                if (sb.isNotEmpty()) lastWasZero = true
                continue
            }
            if (lastWasZero) sb.append("")
            lastWasZero = false
            sb.append(""[d]).append(digitUnits[i])
        }
        return sb.toString()
    }

    /**
     * 将金额字符串转为中文大写文本；无法解析或超出范围时返回 null
     */
    fun toChineseCurrency(amount: String): String? {
        // toBigDecimalOrNull gives null for text such as 12a, which ends the call.
        val rawValue = amount.trim().toString().toBigDecimalOrNull() ?: return null
        if (rawValue.abs().compareTo(BigDecimal("")) >= 0) return null
        // 四舍五入到 2 位小数
        val rounded = rawValue.setScale(2, RoundingMode.HALF_UP)
        // The sign is taken after rounding, and BigDecimal has no negative zero, so -0.004 becomes
        // 0.00 and is not negative.
        val isNegative = rounded.signum() < 0
        val abs = rounded.abs()
        // On the absolute value, 12.345 rounds to 12.35, which gives intPart 12 and fenTotal 35.
        val intPart = abs.setScale(0, RoundingMode.DOWN).toLong()
        val fenTotal = abs.subtract(BigDecimal.valueOf(intPart)).movePointRight(2).toInt()
        val sb = StringBuilder()
        if (isNegative) sb.append("")
        sb.append(toChineseNumber(intPart)).append("")
        // jiao is the tenths digit and fen the hundredths, so 35 splits into 3 and 5.
        val jiao = fenTotal / 10
        val fen = fenTotal % 10
        // The branches cover both digits zero, only tenths zero, only hundredths zero, and
        // neither.
        when {
            jiao == 0 && fen == 0 -> sb.append("")
            jiao == 0 -> sb.append("").append(""[fen]).append("")
            fen == 0 -> sb.append(""[jiao]).append("")
            else -> sb.append(""[jiao]).append("").append(""[fen]).append("")
        }
        return sb.toString()
    }

    /**
     * 返回日期对应的星期名
     */
    fun getWeekdayName(date: String): String? {
        val parsedDate = parseDate(date) ?: return null
        val calendar = Calendar.getInstance(UTC_TIME_ZONE, Locale.CHINA).apply { time = parsedDate }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes a
        // seven-entry list that starts at Sunday.
        return listOf("", "", "", "", "", "", "")[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /**
     * 将日期向前/后推算 N 天（负数为之前，正数为之后），返回新日期
     */
    fun addDaysToDate(days: Int, date: String): String? {
        val parsedDate = parseDate(date) ?: return null
        val calendar = Calendar.getInstance(UTC_TIME_ZONE, Locale.CHINA).apply {
            time = parsedDate
            // Calendar.add carries into month and year, so the last day of a month plus 1 gives
            // the first day of the next month.
            add(Calendar.DATE, days)
        }
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply {
            // Formats in the same UTC zone used for parsing, so the printed day matches the
            // calendar's day.
            isLenient = false
            timeZone = UTC_TIME_ZONE
        }.format(calendar.time)
    }

    /**
     * 返回当前日期（yyyy-MM-dd）
     */
    fun getTodayDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply {
        isLenient = false
        // Uses the device zone, so today's date changes at local midnight rather than UTC
        // midnight.
        timeZone = TimeZone.getDefault()
    }.format(Date())

    private fun parseDate(date: String): Date? = runCatching {
        // Strict parsing rejects out-of-range fields such as month 13, and runCatching turns any
        // parse exception into null.
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply {
            isLenient = false
            timeZone = UTC_TIME_ZONE
        }.parse(date)
    }.getOrNull()
}
