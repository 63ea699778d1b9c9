package unnamed;

import com.solravex.imemodule.database.DataBaseKT;

/**
 * 数据库访问工具类，提供默认的数据库实例。
 */
public abstract class DatabaseHolder {
    /**
     * 获取默认的数据库实例对象
     */
    public static DataBaseKT getDatabase() {
        // 返回默认的实例对象
        DataBaseKT instance = DataBaseKT.instance;
        // Reads the static instance field each call; nothing is created here.
        return instance;
    }
}
