/*
 * Callbacks through which a chosen index, text, messages, dismissal and clearing are reported.
 */
package unnamed;

public interface ResultListener {
    void clear();

    void onDismiss();

    void onIndexSelected(int i);

    void onMessage(String str);

    void onTextCommitted(String str);
}
