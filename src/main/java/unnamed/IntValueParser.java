/*
 * Parses a boxed integral number or a string of one to three ASCII digits into an int within an
 * inclusive range, and returns the default for anything else.
 */
package unnamed;

import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public abstract class IntValueParser {

    /**
     * 将 1~3 位纯数字的值解析为整数，不在范围内或无法解析时返回默认值
     */
    public static int parseIntInRange(Object value, int defaultValue, IntRange range) {
        // Only Byte, Short, Integer, Long and String pass; null, floats and any other type give
        // the default.
        if (!(value instanceof Byte) && !(value instanceof Short) && !(value instanceof Integer) && !(value instanceof Long) && !(value instanceof String)) {
            return defaultValue;
        }
        String str = value.toString();
        if (1 <= str.length() && str.length() < 4) {
            for (int index = 0; index < str.length(); ++index) {
                char c = str.charAt(index);
                // Rejects any character outside '0'..'9' (':' follows '9'), so "-5" and " 12" both
                // give the default.
                if ((('0' <= c && c < ':' ? 1 : 0) ^ 1) != 0) {
                    return defaultValue;
                }
            }
        } else {
            return defaultValue;
        }

        Integer parsed = StringsKt.toIntOrNull(str);
        if (parsed != null) {
            int number = parsed;
            int first = range.getFirst();
            // Both bounds are inclusive. With range 0..100, "042" gives 42, while "101" and "1000"
            // give the default.
            parsed = number <= range.getLast() && first <= number ? parsed : null;
        }

        return parsed == null ? defaultValue : (int)parsed;
    }
}
