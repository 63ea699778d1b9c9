/*
 * Adds a string's hashCode to value, then multiplies by prime, wrapping on int overflow.
 */
package unnamed;

public abstract class StringHashUtil
 {
    public static int combineHash(String s, int value, int prime) {
        return (value + s.hashCode()) * prime;
    }
}
