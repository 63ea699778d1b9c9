package unnamed;

/**
 * Told of each step while the Rime runtime is prepared.
 */
public interface ProgressListener2 {
    void onProgress(PrepareState state, int percent, String message);
}
