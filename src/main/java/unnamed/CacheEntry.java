package unnamed;

/** One 妙语 category's cached server reply (its JSON body) and when it was saved. */
public final class CacheEntry {
    public final String content;
    public final long savedAt;

    public CacheEntry(String content, long savedAt) {
        this.content = content;
        this.savedAt = savedAt;
    }
}
