package reminders

import android.database.DatabaseUtils
import com.evernote.client.BaseAccount
import com.evernote.publicinterface.ProviderContract.ReminderNotesUris
import com.evernote.ui.helper.ContentSource
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteListQuery
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.util.AppComponents
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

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
        val held = AtomicReference<ReminderCursor?>()
        val dropped = AtomicBoolean()
        loading = Single.fromCallable {
            val cursor = ReminderCursor(account, options.sort, query, linked)
            try {
                if (!cursor.load(uri)) {
                    throw IllegalStateException("reminder query failed: $uri")
                }
                // the list shows the cursor's sections (none until they are built)
                cursor.regroup()
                val allCount = countAllReminders(account, linked)
                held.set(cursor)
                if (dropped.get()) {
                    held.getAndSet(null)?.close()
                }
                Pair(cursor, allCount)
            } catch (e: Throwable) {
                cursor.close()
                throw e
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                dropped.set(true)
                held.getAndSet(null)?.close()
            }
            .subscribe({ (cursor, allCount) ->
                held.set(null)
                val shown = cursor.count
                // an empty cursor too replaces the rows shown before
                view.onCursorLoaded(cursor, shown, allCount)
                if (shown == 0) {
                    view.showEmptyList(allCount)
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

    /** The reminder notes with the list's columns ([ReminderColumns]). */
    private class ReminderCursor(account: BaseAccount, sort: NoteListCursor.SortCriteria, query: NoteListQuery,
                                 private val linked: Boolean) : NoteListCursor(account, 0, sort, query) {
        override fun getProjection2(criteria: SortCriteria, filter: ContentSource?): Projection = ReminderColumns(linked)
    }

    /**
     * The list's columns in the order its rows are read by. The provider's reminder query prefixes
     * each bare name with the notes table and reads the notes (and notebooks) only, so the columns
     * kept elsewhere (the note's snippet, its notebook's names) are named with their tables.
     */
    private class ReminderColumns(linked: Boolean) : NoteListCursor.NotebookProjection() {
        init {
            val notes = if (linked) "linked_notes" else "notes"
            val snippet = "FROM snippets_table WHERE snippets_table.note_guid=$notes.guid"
            val notebook = if (linked) "FROM remote_notebooks WHERE remote_notebooks.guid=linked_notes.linked_notebook_guid"
                else "FROM notebooks WHERE notebooks.guid=notes.notebook_guid"
            val elsewhere = mapOf(
                "thumbnail_mime" to "mime_type $snippet", "resource_count" to "res_count $snippet",
                "has_multiple_mime_types" to "has_multiple_mime_types $snippet", "thumbnail_usn" to "usn $snippet",
                "snippet" to "snippet $snippet", "res_guid" to "res_guid $snippet", "bit_mask" to "bit_mask $snippet",
                "notebook_name" to (if (linked) "share_name " else "name ") + notebook,
                "notebook_str_grp" to "name_string_group $notebook")
            columns = columns.map { name -> elsewhere[name]?.let { "(SELECT $it) AS $name" } ?: name }.toTypedArray()
        }
    }

    companion object {
        private val LOG = Logger2.forClass(ActivityTrace::class.java)
    }
}
