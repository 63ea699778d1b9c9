/*
 * Refreshes the voice panel's status once a second, rescheduling itself only while the panel is
 * listening and attached to a window.
 */
package unnamed;

public final class ListeningPoller implements Runnable {
    public final VoiceInputPanel view;

    public ListeningPoller(VoiceInputPanel view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.notifyStatusChanged();
        if (VoiceInputPanel.phaseOf(this.view) == VoiceState.LISTENING && this.view.isAttachedToWindow()) {
            this.view.postDelayed(this, 1000L);
        }
    }
}
