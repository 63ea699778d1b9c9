package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

//  用户节日提醒
@Entity(tableName = "festival_reminder")
data class FestivalReminder(
    @PrimaryKey
    val festivalCode: String,// 节日编码
    val festivalName: String, // 节日名称
    val dateEpochDay: Long,   // 节日日期
    val createdAt: Long, // 创建时间
    val seenAt: Long, // 查看时间
)
