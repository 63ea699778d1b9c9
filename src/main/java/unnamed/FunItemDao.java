package unnamed;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * 功能键（skbfun）的数据访问接口，由 FunItemDaoImpl 实现。isKeep = 0 的行是功能面板的全部功能及其顺序，
 * isKeep = 1 的行是放进快捷菜单（工具栏）的功能。
 */
@Dao
public interface FunItemDao {
    /** The quick-menu row of that function, or null when it is not in the quick menu. */
    @Query("select * from skbfun where name = ? AND isKeep = 1 LIMIT 1")
    SkbFunction findByName(String name);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SkbFunction item);

    @Delete
    void delete(SkbFunction item);

    @Update
    void update(SkbFunction item);

    /** Every function of the panel, in its stored order. */
    @Query("select * from skbfun where isKeep = 0 ORDER BY position ASC")
    List<SkbFunction> getAll();
}
