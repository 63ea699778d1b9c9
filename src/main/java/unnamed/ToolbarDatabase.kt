package unnamed

import com.solravex.imemodule.database.DataBaseKT

/**
 * 工具栏顺序保存在 ime_db 的 skbfun 表中，所以工具栏数据库就是 DataBaseKT。
 */
object ToolbarDatabase {
    @JvmStatic
    fun getInstance(): DataBaseKT = DataBaseKT.getInstance()
}
