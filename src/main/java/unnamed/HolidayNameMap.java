/*
 * Maps Chinese festival names by lunar "month-day" keys without zero padding, such as "8-15";
 * lookups must use that exact format to match.
 */
package unnamed;

import java.util.HashMap;

public final class HolidayNameMap extends HashMap<String, String> {
    public HolidayNameMap() {
        put("1-1", "春节");
        put("1-15", "元宵节");
        put("2-2", "龙头节");
        put("5-5", "端午节");
        put("7-7", "七夕节");
        put("8-15", "中秋节");
        put("9-9", "重阳节");
        put("12-8", "腊八节");
    }
}
