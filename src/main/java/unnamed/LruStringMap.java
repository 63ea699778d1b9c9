/*
 * String cache kept in access order, so a get() counts as a use; once a put brings it to 31
 * entries, the least recently used entry is dropped.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruStringMap extends LinkedHashMap<String, String> {
    public final CacheHolder owner;
    public LruStringMap(final CacheHolder owner) {
        super(30, 0.75f, true); // 30 条，LRU
        this.owner = owner;
    }

    @Override
    public final boolean removeEldestEntry(final Map.Entry<String, String> eldest) {
        return super.size() > 30;
    }
}
