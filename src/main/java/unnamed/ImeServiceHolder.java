/*
 * Wraps an InputView as an ImeServiceProvider, holding it in host.
 */
package unnamed;

public final class ImeServiceHolder implements ImeServiceProvider {
    // 持有InputView实例
    public final InputView host;

    public ImeServiceHolder(InputView inputView) {
        this.host = inputView;
    }
}
