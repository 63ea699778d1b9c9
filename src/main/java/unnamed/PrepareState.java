package unnamed;

/**
 * Where preparing the Rime runtime (assets and engine) stands.
 */
public enum PrepareState {
    IDLE,
    RUNNING,
    READY,
    FAILED
}
