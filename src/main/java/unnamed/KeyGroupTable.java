/*
 * Static lookup from each lowercase letter to a one-letter group name, where several letters share
 * a group.
 */
package unnamed;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Maps each letter key to the key group it belongs to.
 */
public abstract class KeyGroupTable {
public static final Map<Character, String> keyGroupMap;
   
   static {
      // All 26 lowercase letters are keys, grouped under 14 names. For example, 'a' and 'p' both
      // map to "h", and 'e' and 'z' both map to "w". Uppercase and other characters are absent, so
      // get returns null for them.
      keyGroupMap = MapsKt.mapOf(TuplesKt.to(Character.valueOf('b'),"b"),TuplesKt.to(Character.valueOf('d'),"d"),TuplesKt.to(Character.valueOf('u'),"d"),TuplesKt.to(Character.valueOf('c'),"f"),TuplesKt.to(Character.valueOf('f'),"f"),TuplesKt.to(Character.valueOf('g'),"g"),TuplesKt.to(Character.valueOf('h'),"h"),TuplesKt.to(Character.valueOf('a'),"h"),TuplesKt.to(Character.valueOf('p'),"h"),TuplesKt.to(Character.valueOf('i'),"j"),TuplesKt.to(Character.valueOf('j'),"j"),TuplesKt.to(Character.valueOf('k'),"j"),TuplesKt.to(Character.valueOf('l'),"l"),TuplesKt.to(Character.valueOf('m'),"m"),TuplesKt.to(Character.valueOf('s'),"m"),TuplesKt.to(Character.valueOf('n'),"n"),TuplesKt.to(Character.valueOf('r'),"n"),TuplesKt.to(Character.valueOf('q'),"q"),TuplesKt.to(Character.valueOf('t'),"t"),TuplesKt.to(Character.valueOf('w'),"w"),TuplesKt.to(Character.valueOf('z'),"w"),TuplesKt.to(Character.valueOf('e'),"w"),TuplesKt.to(Character.valueOf('x'),"x"),TuplesKt.to(Character.valueOf('o'),"x"),TuplesKt.to(Character.valueOf('v'),"x"),TuplesKt.to(Character.valueOf('y'),"y"));
   }
}
