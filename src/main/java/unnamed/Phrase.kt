package unnamed

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

//  常用语数据实体类
@Entity(
    tableName = "phrase",
    indices = [Index(value = ["content"], unique = true), Index(value = ["category"])]
)
data class Phrase(
    @JvmField val content: String,      //  内容
    @PrimaryKey(autoGenerate = true)
    @JvmField val id: Long = 0,         //  常用语id，0 表示新条目
    @JvmField val title: String,        //  标题
    @JvmField val category: String,     //  分类
    @JvmField val isKeep: Int,          //  是否置顶
    @JvmField val t9: String,           //  九键编码
    @JvmField val qwerty: String,       //  全键编码（编辑器里的"扩展"文本）
    @JvmField val lx17: String,         //  17 键编码
    @JvmField val time: Long,           //  创建时间
    @JvmField val updatedAt: Long,      //  修改时间
    @JvmField val lastUsedAt: Long,     //  最近一次使用时间
    @JvmField val useCount: Long        //  使用次数
) {
    /** The editor's extra text: it is saved as the qwerty code (PhraseEditorView.save). */
    val extra: String get() = qwerty
}
