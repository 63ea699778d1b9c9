/*
 * Posted task that sets the selection start to the stored position, taking the end from
 * host.selectionEnd as it stands when the task runs.
 */
package unnamed;

public final class SelectionRunnable implements Runnable {
    public final InputView host;
    public final int position;

    public SelectionRunnable(InputView host, int position) { this.host = host; this.position = position; }

    @Override
    public final void run() {
        this.host.getService().setSelection(this.position, this.host.selectionEnd);
    }
}
