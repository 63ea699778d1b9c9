/*
 * Calendar arithmetic with the 1582 switch built in: years before 1600 use the plain four-year
 * leap rule, October 1582 counts 21 days, and dayOfYear maps the dates after the gap onto a
 * continuous count.
 */
package unnamed;

public abstract class SolarCalendar {

    /**
     * Index 0 is January; daysInMonth raises February to 29 in leap years.
     */
    public static final int[] monthLengths = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    // 类加载时构造静态数据表，实例不保留
    static {
        new SolarCalendarTable();
        new SolarCalendarNameTable();
        new SolarCalendarExtraTable();
    }

    // 判断是否闰年
    public static boolean isLeapYear(int year) {
        // 1500 is leap by the four-year rule, while 1700 is not and 2000 is.
        if(year < 1600) {
            return year % 4 == 0;
        }
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    // 阳历月份的天数
    public static int daysInMonth(int year, int month) {
        //1582年10月是做了删除后，不完整的。
        if(1582 == year && 10 == month) {
            return 21;
        }

        // month must be 1 to 12, or the array lookup throws.
        int days = monthLengths[month - 1];
        // 如果是二月，且当前是闰年，则增加一天
        if(month - 1 == 1 && isLeapYear(year)) {
            days += 1;
        }
        return days;
    }

    // 计算年月日是当年的第几天
    public static int dayOfYear(int year, int month, int day) {
        int daysInYear = 0;
        // 累加当前月份之前的所有月份天数
        for(int m = 1; m < month; m++) {
            daysInYear += daysInMonth(year, m);
        }
        //1582年10月删去了5日至14日。
        if(1582 == year && 10 == month) {
            if(day >= 15) {
                // October 15 counts as day 5 of the month, so 1582-10-15 gives 273 + 5 = 278.
                day -= 10;
            } else if(day <= 4) {
            } else {
                throw new IllegalArgumentException(String.format("wrong solar year %d month %d day %d", year, month, day));
            }
        }
        // 加上当前月份中的天数
        daysInYear += day;
        return daysInYear;
    }
}
