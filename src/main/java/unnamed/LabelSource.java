/*
 * Abstract source of a label string; the int constructor argument is ignored.
 */
package unnamed;

public abstract class LabelSource {
    public LabelSource(int i) {
        this();
    }

    public LabelSource() {
    }

    public abstract String getLabel();
}
