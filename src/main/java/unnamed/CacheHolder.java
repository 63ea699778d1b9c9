package unnamed;

public final class CacheHolder {
    public static String buildKey(String text, Language language) {
        return language.code() + "\u0000" + text;
    }

    public final LruStringMap cache = new LruStringMap(this);

    /** The cached translation of text into language, or null. */
    public synchronized String get(String text, Language language) {
        return cache.get(buildKey(text, language));
    }
}
