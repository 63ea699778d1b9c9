/*
 * Raw HashMap that maps each of the ten heavenly stems to its element, with two stems per element.
 */
package unnamed;

import java.util.HashMap;

/**
 * 天干 → 五行
 */
public final class StemElementMap extends HashMap {
   public StemElementMap() {
      super();
      this.put("甲", "木");
      this.put("乙", "木");
      this.put("丙", "火");
      this.put("丁", "火");
      this.put("戊", "土");
      this.put("己", "土");
      this.put("庚", "金");
      this.put("辛", "金");
      this.put("壬", "水");
      this.put("癸", "水");
   }
}
