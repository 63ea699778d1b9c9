/*
 * Lookup from the same 28 mansion names to seven labels, four mansions each; every group of four
 * consecutive puts takes one mansion from each direction in XiuDirectionMap, e.g. 角, 井, 奎 and 斗
 * all map to 木.
 */
package unnamed;

import java.util.HashMap;

public final class XiuElementMap extends HashMap {
   public XiuElementMap() {
      this.put("角", "木");
      this.put("井", "木");
      this.put("奎", "木");
      this.put("斗", "木");
      this.put("亢", "金");
      this.put("鬼", "金");
      this.put("娄", "金");
      this.put("牛", "金");
      this.put("氐", "土");
      this.put("柳", "土");
      this.put("胃", "土");
      this.put("女", "土");
      this.put("房", "日");
      this.put("星", "日");
      this.put("昴", "日");
      this.put("虚", "日");
      this.put("心", "月");
      this.put("张", "月");
      this.put("毕", "月");
      this.put("危", "月");
      this.put("尾", "火");
      this.put("翼", "火");
      this.put("觜", "火");
      this.put("室", "火");
      this.put("箕", "水");
      this.put("轸", "水");
      this.put("参", "水");
      this.put("壁", "水");
   }
}
