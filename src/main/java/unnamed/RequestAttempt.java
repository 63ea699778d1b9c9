package unnamed;

/** Whether a streaming request is still wanted (not cancelled, still the current one). */
public interface RequestAttempt {
    boolean isActive();
}
