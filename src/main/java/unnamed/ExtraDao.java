package unnamed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边符号（side_symbol）的数据访问接口，由 ExtraDaoImpl 实现。
 */
@Dao
public interface ExtraDao {
    @Query("select * from side_symbol")
    List<SideSymbol> getAll();

    /** The symbol panels read the same rows under these names. */
    default List<SideSymbol> loadAll() {
        return getAll();
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<SideSymbol> symbols);

    @Query("delete from side_symbol where type = ?")
    void deleteByType(String type);

    default ArrayList<SideSymbol> loadSideSymbols() {
        return new ArrayList<>(getAll());
    }
}
