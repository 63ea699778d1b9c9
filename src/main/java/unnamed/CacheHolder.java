package unnamed;

public final class CacheHolder {
    public static String buildKey(String text, Language language) {
        return language.code() + "\u0000" + text;
    }

    public final LruStringMap cache = new LruStringMap(this);
}
