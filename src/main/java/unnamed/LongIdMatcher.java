/*
 * Mutable holder for one long value, tested against incoming values by exact equality.
 */
package unnamed;

public final class LongIdMatcher {
    public long value;

    public final boolean matches(long incoming) {
        return value == incoming;
    }
}
