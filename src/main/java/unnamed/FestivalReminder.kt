package unnamed

import androidx.room.Entity

//  用户节日提醒
@Entity(tableName = "festival_reminder", primaryKeys = ["festivalCode", "dateEpochDay"])
data class FestivalReminder(
    @JvmField val festivalCode: String,// 节日编码
    @JvmField val festivalName: String, // 节日名称
    @JvmField val dateEpochDay: Long,   // 节日日期
    @JvmField val createdAt: Long, // 创建时间
    @JvmField val seenAt: Long, // 查看时间
)
