package unnamed;

/**
 * Holds the 帮回复 panel for its grids' click listener, which reaches the input view through it.
 */
public final class BanghuifuDataSourceWrapper implements BanghuifuDataSource {
    public final BangHuifuKeyboard source;

    public BanghuifuDataSourceWrapper(BangHuifuKeyboard source) {
        this.source = source;
    }
}
