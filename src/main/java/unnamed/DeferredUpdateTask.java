/*
 * When run, clears the slider's pendingUpdate flag and then calls refreshLayout on it.
 */
package unnamed;

/**
 * 延迟更新任务
 */
public final class DeferredUpdateTask implements Runnable {

    public final ProgressSlider view;

    public DeferredUpdateTask(ProgressSlider view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.pendingUpdate = false;
        view.refreshLayout();
    }
}
