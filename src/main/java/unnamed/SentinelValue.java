package unnamed;

/**
 * Provides two distinct shared instances, compared by identity; they hold no state.
 */
public final class SentinelValue {
    public static final SentinelValue primary = new SentinelValue();
    public static final SentinelValue secondary = new SentinelValue();
}
