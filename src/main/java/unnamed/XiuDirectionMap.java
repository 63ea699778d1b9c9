/*
 * Lookup from the 28 mansion names to four direction labels, seven per direction; the puts cycle
 * east, south, west, north in that order, and an unknown name gets null.
 */
package unnamed;

import java.util.HashMap;

public final class XiuDirectionMap extends HashMap {
   public XiuDirectionMap() {
      this.put("角", "东");
      this.put("井", "南");
      this.put("奎", "西");
      this.put("斗", "北");
      this.put("亢", "东");
      this.put("鬼", "南");
      this.put("娄", "西");
      this.put("牛", "北");
      this.put("氐", "东");
      this.put("柳", "南");
      this.put("胃", "西");
      this.put("女", "北");
      this.put("房", "东");
      this.put("星", "南");
      this.put("昴", "西");
      this.put("虚", "北");
      this.put("心", "东");
      this.put("张", "南");
      this.put("毕", "西");
      this.put("危", "北");
      this.put("尾", "东");
      this.put("翼", "南");
      this.put("觜", "西");
      this.put("室", "北");
      this.put("箕", "东");
      this.put("轸", "南");
      this.put("参", "西");
      this.put("壁", "北");
   }
}
