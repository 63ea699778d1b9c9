package unnamed;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * 工具栏条目：skbfun 里放进快捷菜单的功能（isKeep = 1），按功能面板里的顺序排列，由 ToolbarDaoImpl 实现。
 */
@Dao
public interface ToolbarDao {
    @Query("SELECT kept.name AS modeName FROM skbfun AS kept LEFT JOIN skbfun AS catalog ON catalog.name = kept.name AND catalog.isKeep = 0 WHERE kept.isKeep = 1 ORDER BY COALESCE(catalog.position, kept.position) ASC")
    List<ToolbarItem> getAll();
}
