package unnamed;

public final class ConfigHolder {
    /**
     * Starts as null until a caller assigns it.
     */
    public MarketTarget config;
}
