/*
 * Fixed two-entry lookup from the two Chinese day-type names to their good or bad verdict.
 */
package unnamed;

import java.util.HashMap;

public final class AuspiciousDayMap extends HashMap<String, String> {
    public AuspiciousDayMap() {
        put("黄道", "吉");
        put("黑道", "凶");
    }
}
