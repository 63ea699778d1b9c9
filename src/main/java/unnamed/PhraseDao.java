package unnamed;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Upsert;

import java.util.List;

/**
 * 常用语的数据访问接口，由 PhraseDaoImpl 实现。
 */
@Dao
public interface PhraseDao {
    @Query("select * from phrase where id = ? LIMIT 1")
    Phrase findById(long phraseId);

    @Query("select * from phrase ORDER BY isKeep DESC, time DESC")
    List<Phrase> getAll();

    @Query("select * from phrase where content = ? LIMIT 1")
    Phrase findByContent(String content);

    /** Inserts a new phrase (id 0) or updates the stored one with the same id. */
    @Upsert
    void save(Phrase phrase);

    @Query("UPDATE phrase SET useCount = useCount + 1, lastUsedAt = :lastUsedAt WHERE id = :id")
    void markUsed(long id, long lastUsedAt);

    @Query("delete from phrase where id = ?")
    void deleteById(long id);

    @Query("select * from phrase where content LIKE '%' || :query || '%' OR title LIKE '%' || :query || '%' ORDER BY isKeep DESC, time DESC")
    List<Phrase> search(String query);

    @Query("UPDATE phrase SET isKeep = :isKeep WHERE id = :id")
    void updatePinned(long id, int isKeep);
}
