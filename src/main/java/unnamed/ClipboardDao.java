package unnamed;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * 剪切板历史的数据访问接口，由 ClipboardDao2 实现。
 */
@Dao
public interface ClipboardDao {
    @Query("delete from clipboard where id = ?")
    void deleteById(long id);

    /** type is the isKeep value: 0 removes every unkept entry. */
    @Query("delete from clipboard where isKeep = ?")
    void deleteByType(int type);

    @Query("select * from clipboard where content = ? LIMIT 1")
    Clipboard findByContent(String content);

    @Query("SELECT COUNT(*) FROM clipboard")
    int countAll();

    /** Sets isKeep (first argument) of the entry whose id is the second argument. */
    @Query("UPDATE clipboard SET isKeep = ? WHERE id = ?")
    void updateLastUsedAt(int id, long lastUsedAt);

    /** A text that is already stored is updated in place (keeping its pin and counts), else inserted. */
    void insertClipboardItem(long updatedAt, String content, String normalizedHash, String contentType);

    /** Replaces the text of the entry with the given id, with its fingerprint, type and time. */
    @Query("UPDATE clipboard SET content = ?, normalizedHash = ?, contentType = ?, time = ? WHERE id = ?")
    void updateContent(String content, String normalizedHash, String contentType, long time, long id);

    @Query("UPDATE clipboard SET useCount = useCount + 1, lastUsedAt = ? WHERE id = ?")
    void markUsed(long id, long lastUsedAt);

    /** Pinned entries first, each group newest first. */
    @Query("select * from clipboard ORDER BY isKeep DESC, time DESC")
    List<Clipboard> getAllFavoritesDesc();

    @Query("select * from clipboard where content LIKE '%' || ? || '%' ORDER BY isKeep DESC, time DESC")
    List<Clipboard> search(String query);

    /** Removes the given number of the oldest unpinned entries. */
    @Query("DELETE FROM clipboard WHERE id IN (SELECT id FROM clipboard WHERE isKeep = 0 ORDER BY time ASC LIMIT ?)")
    void deleteOldest(int count);
}
