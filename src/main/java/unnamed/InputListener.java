/*
 * Callbacks an input box sends for edits, submit, close, toggle, selection, index and clearing.
 */
package unnamed;

/** 输入框事件回调 */
public interface InputListener {
    void onTextChanged(String text);
    void onSubmit();
    void onClose();
    void onToggle(boolean clearImgBack);
    void onSelect(int index);

    void onIndex(int index);

    void onClear();

}
