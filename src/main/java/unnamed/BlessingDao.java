package unnamed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * 节日祝福提醒（festival_reminder）的数据访问接口，由 BlessingDaoImpl 实现。
 */
@Dao
public interface BlessingDao {
    /** Reminders on the given epoch day and after it. */
    @Query("select * from festival_reminder where dateEpochDay >= ? ORDER BY dateEpochDay ASC")
    List<FestivalReminder> getRemindersOn(long epochDay);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FestivalReminder reminder);

    @Query("delete from festival_reminder where festivalCode = ? AND dateEpochDay = ?")
    void delete(String festivalCode, long epochDay);

    /** Stamps the reminders of that day with the current time (UPDATE festival_reminder SET seenAt = now). */
    void markSeen(long epochDay);

    @Query("select * from festival_reminder where dateEpochDay = ? AND seenAt = 0 ORDER BY createdAt ASC")
    ArrayList<FestivalReminder> getUnseenRemindersFor(long epochDay);
}
