package unnamed;

/**
 * Progress another process wrote to the shared progress file.
 */
public final class ProgressStatus {
    public final int progress;
    public final String message;

    public ProgressStatus(int progress, String message) {
        this.progress = progress;
        this.message = message;
    }
}
