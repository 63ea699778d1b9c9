package unnamed;

import java.util.List;

/**
 * The Rime runtime manifest: its version (code), the SHA-256 of its bytes (title) and its files.
 */
public final class ResultGroup {
    public final int code;
    public final String title;
    public final List<TimedText> items;

    public ResultGroup(int code, String title, List<TimedText> items) {
        this.code = code;
        this.title = title;
        this.items = items;
    }
}
