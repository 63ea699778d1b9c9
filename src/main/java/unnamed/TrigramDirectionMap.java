/*
 * Lookup from the eight trigram names plus the centre to direction labels; an unknown name gets
 * null from get.
 */
package unnamed;

import java.util.HashMap;

public final class TrigramDirectionMap extends HashMap {
   public TrigramDirectionMap() {
      this.put("坎", "正北");
      this.put("艮", "东北");
      this.put("震", "正东");
      this.put("巽", "东南");
      this.put("离", "正南");
      this.put("坤", "西南");
      this.put("兑", "正西");
      this.put("乾", "西北");
      this.put("中", "中宫");
   }
}
