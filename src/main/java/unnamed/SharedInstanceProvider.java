/*
 * Returns DefaultSettings.defaultInstance, read afresh on each call.
 */
package unnamed;

public final class SharedInstanceProvider {

    public static DefaultSettings getDefault() { DefaultSettings defaultSettings1 = DefaultSettings.defaultInstance; return defaultSettings1; }

}
