/*
 * Mutable holder for one MenuMode value, kept in config.
 */
package unnamed;

public final class ConfigHolder {
    public MenuMode config;
}
