package reminders

import android.database.DatabaseUtils
import com.evernote.client.BaseAccount
import com.evernote.publicinterface.ProviderContract.ReminderNotesUris
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteListQuery
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.util.AppComponents
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger2

/**
 * Loads the reminder list of the reminder screen off the main thread: the reminder notes of the
 * signed-in account (the business reminders when linked). The provider orders them and hides
 * upcoming or completed ones as the saved display options say (the screen saves [options] before
 * it reloads); the screen gets the cursor with the shown count and the count of all reminders.
 */
class ActivityTrace(private val view: ReminderView) {

    private var loading: Disposable? = null

    fun loadReminders(options: ReminderDisplayOptions, query: NoteListQuery, linked: Boolean) {
        loading?.dispose()
        val account = AppComponents.accountManager().activeAccountOrDefault
        val uri = if (linked) ReminderNotesUris.BUSINESS_REMINDER_NOTES_URI else ReminderNotesUris.REMINDER_NOTES_URI
        loading = Single.fromCallable {
            val cursor = NoteListCursor(account, 0, options.sort, query)
            if (!cursor.load(uri)) {
                throw IllegalStateException("reminder query failed: $uri")
            }
            Pair(cursor, countAllReminders(account, linked))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (cursor, allCount) ->
                val shown = cursor.count
                if (shown == 0) {
                    view.showEmptyList(allCount)
                } else {
                    view.onCursorLoaded(cursor, shown, allCount)
                }
            }, { e ->
                LOG.error("loadReminders()::failed", e)
                view.onLoadEmpty()
            })
    }

    fun onDestroy() {
        loading?.dispose()
        loading = null
    }

    /** All active reminder notes, whatever the display options hide. */
    private fun countAllReminders(account: BaseAccount, linked: Boolean): Int {
        val db = account.database.readableDatabase
        return if (linked) {
            DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM linked_notes WHERE is_active=1 AND task_date IS NOT NULL", null).toInt()
        } else {
            DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM notes WHERE is_active=1 AND task_date IS NOT NULL AND note_restrictions=?",
                arrayOf("0")).toInt()
        }
    }

    companion object {
        private val LOG = Logger2.forClass(ActivityTrace::class.java)
    }
}
