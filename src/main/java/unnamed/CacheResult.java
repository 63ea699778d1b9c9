package unnamed;

/** A 妙语 fetch's outcome for a category: the reply's JSON body, or null and a message to show. */
public final class CacheResult {
    public final int typeId;
    public final String content;
    public final String message;

    public CacheResult(int typeId, String content, String message) {
        this.typeId = typeId;
        this.content = content;
        this.message = message;
    }
}
