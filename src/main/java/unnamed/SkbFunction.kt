/*
 * Room row in table skbfun; the key is name plus isKeep, so one name may have two rows.
 */
package unnamed

import androidx.room.Entity

/**
 * 功能键函数定义
 */
@Entity(tableName = "skbfun", primaryKeys = ["name", "isKeep"])
data class SkbFunction(
    @JvmField val name: String,
    @JvmField val isKeep: Int = 1,
    @JvmField val position: Int = 0
) {
    override fun toString(): String {
        return "SkbFun(name=$name, isKeep=$isKeep, position=$position)"
    }
}
