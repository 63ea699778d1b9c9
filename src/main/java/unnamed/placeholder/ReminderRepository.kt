package unnamed.placeholder

import unnamed.FestivalReminder

// Stands for unnamed.ReminderRepository (lunar calendar not in the build yet); CandidatesBar imports this one until then.
// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
object ReminderRepository {
    fun loadUnseenReminders(): List<FestivalReminder> = emptyList()
}
