/*
 * Mixes two hash parts as (value + hash) * multiplier, e.g. (3 + 4) * 31 = 217; int overflow
 * wraps.
 */
package unnamed;

public abstract class HashUtils {

    public static int combineHash(int value, int hash, int multiplier) { return (value + hash) * multiplier; }

}
