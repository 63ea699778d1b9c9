package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

//  剪切板历史数据实体类
@Entity(tableName = "clipboard")
data class Clipboard(
    @JvmField val content: String,      //  内容
    @PrimaryKey(autoGenerate = true)
    @JvmField val id: Long = 0,         //  剪切板条目id
    @JvmField val isKeep: Int,          //  特殊属性，表示该条目是否可以自动删除
    @JvmField val time: Long,           //  剪切板条目创建时的时间戳
    @JvmField val normalizedHash: String,               //  规范化文本的哈希
    @JvmField val contentType: String,              // 内容类型
    @JvmField val lastUsedAt: Long,     //  最近一次使用时间
    @JvmField val useCount : Long       //  使用次数
)
