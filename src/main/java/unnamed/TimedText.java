/*
 * Immutable holder that pairs a text with its timestamp and hash; the constructor takes the
 * timestamp first.
 */
package unnamed;

public final class TimedText {
    public final String text;
    public final long timestamp;
    public final String hash;

    public TimedText(long timestamp, String text, String hash) {
        this.text = text;
        this.timestamp = timestamp;
        this.hash = hash;
    }
}
