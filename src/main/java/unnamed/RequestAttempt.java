package unnamed;

/** Whether a streamed request is still wanted; AsyncExecutor stops reading once it is not. */
public interface RequestAttempt {
    boolean isActive();
}
