/*
 * Lookup table from an ordered pair of the ten Chinese heavenly stems, written as a two-character
 * key, to the name of their relationship. The map fills itself in the constructor and is otherwise
 * an ordinary mutable HashMap.
 */
package unnamed;

import java.util.HashMap;

public final class StemPairMap extends HashMap<String, String> {
   public StemPairMap() {
      // Ten blocks of ten entries, one block per first stem, give 100 distinct keys. Within each
      // block the second stem runs through all ten stems, and each of the same ten names appears
      // once, with "比肩" when the two stems match. Order matters: "甲丙" gives "食神" but "丙甲" gives
      // "偏印", and "乙丁" also gives "食神". Any other string, such as a single stem, returns null from
      // get.
      this.put("甲甲", "比肩");
      this.put("甲乙", "劫财");
      this.put("甲丙", "食神");
      this.put("甲丁", "伤官");
      this.put("甲戊", "偏财");
      this.put("甲己", "正财");
      this.put("甲庚", "七杀");
      this.put("甲辛", "正官");
      this.put("甲壬", "偏印");
      this.put("甲癸", "正印");
      this.put("乙乙", "比肩");
      this.put("乙甲", "劫财");
      this.put("乙丁", "食神");
      this.put("乙丙", "伤官");
      this.put("乙己", "偏财");
      this.put("乙戊", "正财");
      this.put("乙辛", "七杀");
      this.put("乙庚", "正官");
      this.put("乙癸", "偏印");
      this.put("乙壬", "正印");
      this.put("丙丙", "比肩");
      this.put("丙丁", "劫财");
      this.put("丙戊", "食神");
      this.put("丙己", "伤官");
      this.put("丙庚", "偏财");
      this.put("丙辛", "正财");
      this.put("丙壬", "七杀");
      this.put("丙癸", "正官");
      this.put("丙甲", "偏印");
      this.put("丙乙", "正印");
      this.put("丁丁", "比肩");
      this.put("丁丙", "劫财");
      this.put("丁己", "食神");
      this.put("丁戊", "伤官");
      this.put("丁辛", "偏财");
      this.put("丁庚", "正财");
      this.put("丁癸", "七杀");
      this.put("丁壬", "正官");
      this.put("丁乙", "偏印");
      this.put("丁甲", "正印");
      this.put("戊戊", "比肩");
      this.put("戊己", "劫财");
      this.put("戊庚", "食神");
      this.put("戊辛", "伤官");
      this.put("戊壬", "偏财");
      this.put("戊癸", "正财");
      this.put("戊甲", "七杀");
      this.put("戊乙", "正官");
      this.put("戊丙", "偏印");
      this.put("戊丁", "正印");
      this.put("己己", "比肩");
      this.put("己戊", "劫财");
      this.put("己辛", "食神");
      this.put("己庚", "伤官");
      this.put("己癸", "偏财");
      this.put("己壬", "正财");
      this.put("己乙", "七杀");
      this.put("己甲", "正官");
      this.put("己丁", "偏印");
      this.put("己丙", "正印");
      this.put("庚庚", "比肩");
      this.put("庚辛", "劫财");
      this.put("庚壬", "食神");
      this.put("庚癸", "伤官");
      this.put("庚甲", "偏财");
      this.put("庚乙", "正财");
      this.put("庚丙", "七杀");
      this.put("庚丁", "正官");
      this.put("庚戊", "偏印");
      this.put("庚己", "正印");
      this.put("辛辛", "比肩");
      this.put("辛庚", "劫财");
      this.put("辛癸", "食神");
      this.put("辛壬", "伤官");
      this.put("辛乙", "偏财");
      this.put("辛甲", "正财");
      this.put("辛丁", "七杀");
      this.put("辛丙", "正官");
      this.put("辛己", "偏印");
      this.put("辛戊", "正印");
      this.put("壬壬", "比肩");
      this.put("壬癸", "劫财");
      this.put("壬甲", "食神");
      this.put("壬乙", "伤官");
      this.put("壬丙", "偏财");
      this.put("壬丁", "正财");
      this.put("壬戊", "七杀");
      this.put("壬己", "正官");
      this.put("壬庚", "偏印");
      this.put("壬辛", "正印");
      this.put("癸癸", "比肩");
      this.put("癸壬", "劫财");
      this.put("癸乙", "食神");
      this.put("癸甲", "伤官");
      this.put("癸丁", "偏财");
      this.put("癸丙", "正财");
      this.put("癸己", "七杀");
      this.put("癸戊", "正官");
      this.put("癸辛", "偏印");
      this.put("癸庚", "正印");
   }
}
