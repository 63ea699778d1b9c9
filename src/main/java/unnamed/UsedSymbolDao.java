package unnamed;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * 已用符号（最近使用的符号与表情）的数据访问接口，由 UsedSymbolDao2 实现。
 */
@Dao
public interface UsedSymbolDao {
    @Query("SELECT COUNT(*) FROM usedSymbol where type = ?")
    int countByType(String type);

    /** Takes a UsedSymbol; a symbol already stored is replaced with its new time. */
    void insertSymbol(Object symbol);

    /** Deletes the count oldest symbols of that type. */
    void updateCount(int count, String type);

    @Query("select * from usedSymbol where type = 'emoji' ORDER BY time DESC")
    List<UsedSymbol> getEmojiUsedSymbol();

    @Query("select * from usedSymbol where type = 'symbol' ORDER BY time DESC")
    List<UsedSymbol> getSymbolUsedSymbol();
}
