package unnamed;

/** After clearPrompt's shrink and fade, brings the emptied preview back to full size and opacity. */
public final class ClearFadeOutAction implements Runnable {
    public final BangRunseContainer container;

    public ClearFadeOutAction(BangRunseContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        container.copyTextButton.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200L).start();
    }
}
