/*
 * Fills a fixed lookup table on construction. The four directions repeat in a cycle, so branches
 * four apart share one, as with 子 and 辰 both giving 南.
 */
package unnamed;

import java.util.HashMap;

// Maps each earthly branch to a compass direction.
public final class EarthlyBranchDirections extends HashMap<String, String> {
    public EarthlyBranchDirections() {
        put("子", "南");
        put("丑", "东");
        put("寅", "北");
        put("卯", "西");
        put("辰", "南");
        put("巳", "东");
        put("午", "北");
        put("未", "西");
        put("申", "南");
        put("酉", "东");
        put("戌", "北");
        put("亥", "西");
    }
}
