package unnamed;

/**
 * One chat line of a search result: its text and the side that says it (gender, as the server
 * sends it).
 */
public final class SearchContent {
    public String content;

    public int gender;
}
