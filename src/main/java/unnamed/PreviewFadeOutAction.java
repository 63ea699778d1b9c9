package unnamed;

/** After the prompt preview's shrink and fade, brings it back to full size and opacity. */
public final class PreviewFadeOutAction implements Runnable {
    public final BangRunseContainer container;

    public PreviewFadeOutAction(BangRunseContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        container.copyTextButton.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200L).start();
    }
}
