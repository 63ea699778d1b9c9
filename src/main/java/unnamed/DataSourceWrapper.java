/*
 * Wraps a BangRunseContainer as a DataSource and keeps it in source.
 */
package unnamed;

public final class DataSourceWrapper implements DataSource {
    public final BangRunseContainer source;

    public DataSourceWrapper(BangRunseContainer source) {
        this.source = source;
    }
}
