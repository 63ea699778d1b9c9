package unnamed;

/** What a 帮润色 grid's adapter is bound to (DataSourceWrapper: the panel and its input view). */
public interface DataSource {
}
