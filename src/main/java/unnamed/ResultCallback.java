/*
 * Single-method callback that hands one CacheResult to its implementer.
 */
package unnamed;

public interface ResultCallback {
    void onResult(CacheResult result);
}
