package unnamed;

/**
 * Immutable pair of a position and its text, whose text is never null.
 */
public final class IndexedText {
    public final int index;
    public final String text;
    
    public IndexedText(int index, String text) {
      this.index = index;
      this.text = text == null ? "" : text; // Ensure text is never null
    }
  }
