package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

//  剪切板历史数据实体类
@Entity(tableName = "clipboard")
data class Clipboard(
    val content: String,      //  内容
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,         //  剪切板条目id
    val isKeep: Int,          //  特殊属性，表示该条目是否可以自动删除
    val time: Long,           //  剪切板条目创建时的时间戳
    val normalizedHash: String,               //  规范化文本的哈希
    val contentType: String,              // 内容类型
    val lastUsedAt: Long,     //  最近一次使用时间
    val useCount : Long       //  使用次数
)
