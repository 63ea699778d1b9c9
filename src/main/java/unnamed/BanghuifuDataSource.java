package unnamed;

/** What a 帮回复 grid's pager is bound to (BanghuifuDataSourceWrapper: the panel and its input view). */
public interface BanghuifuDataSource {
}
