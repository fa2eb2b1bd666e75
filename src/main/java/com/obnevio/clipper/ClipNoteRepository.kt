/*
 * Reads notes from an account's local database or content provider and turns them into clip tasks.
 * One shared instance is available from getInstance, and the companion also looks up a single
 * note's content class through the provider, using either the linked or the personal notes URI.
 * The three public query methods each pass a fixed set of content classes to one private builder.
 * That builder selects unrestricted notes in any of those classes, can filter by dirty flag, and
 * queues a full-page ClipTask for each row that has a non-empty source URL. Errors are logged,
 * never thrown: the caller gets null or whatever the queue held at the time of the failure.
 */
package com.obnevio.clipper

import com.evernote.client.BaseAccount
import com.evernote.clipper.ClipTask
import com.evernote.publicinterface.ProviderContract
import com.obnevio.mindmap.logError
import content.ContentClassUtil
import org.jetbrains.anko.AnkoLogger
import java.util.LinkedList
import java.util.Queue

/**
 * The class holds no fields of its own; it also serves as the AnkoLogger that tags the error logs.
 */
class ClipNoteRepository : AnkoLogger {

    companion object {

        private val instance =  ClipNoteRepository()

        fun getInstance(): ClipNoteRepository {
            return instance
        }

        /**
         * Returns null when no row matches the guid, when the provider returns no cursor, or when
         * the query throws.
         */
        fun getContentClassOfNote(
            repository: ClipNoteRepository,
            account: BaseAccount,
            noteId: String?,
            isLinked: Boolean = false
        ): String? {
            val columns = arrayOf("content_class")
            val uri = if (isLinked) {
                ProviderContract.LinkedNotesUris.LINKED_NOTES_URI
            } else {
                ProviderContract.NoteUris.NOTES_URI
            }
            var contentClass: String? = null
            try {
                account.provider().query(
                    uri,
                    columns,
                    "guid=?",
                    arrayOf(noteId),
                    null
                )?.use { cursor ->
                    contentClass = if (cursor.moveToFirst()) {
                        // The cursor projects only content_class, and the value from the first
                        // matching row is used.
                        cursor.getString(cursor.getColumnIndex("content_class"))
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                // The repository passed in is used only as the logger.
                repository.logError("queryContentClassOfNote failed", e)
            }
            return contentClass
        }
    }

    fun queryAutoAbstractNotes(account: BaseAccount): Queue<ClipTask> {
        val contentClasses = arrayOf(ContentClassUtil.AUTO_GENERATE_ABSTRACT)
        // false limits the results to rows where notes.dirty = 0.
        return queryNotesByContentClass(account, contentClasses, false)
    }

    fun queryWechatWebClipNotes(account: BaseAccount): Queue<ClipTask> {
        val contentClasses = arrayOf(
            ContentClassUtil.WECHAT_WEB_CLIP,
            ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
        )
        // null adds no dirty filter, so both dirty and clean notes match.
        return queryNotesByContentClass(account, contentClasses, null)
    }

    fun queryPostWechatWebClipNotes(account: BaseAccount): Queue<ClipTask> {
        val contentClasses = arrayOf(
            ContentClassUtil.POST_WECHAT_WEB_CLIP,
            ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
        )
        return queryNotesByContentClass(account, contentClasses, null)
    }

    private fun queryNotesByContentClass(
        account: BaseAccount,
        contentClasses: Array<String>,
        dirty: Boolean?
    ): Queue<ClipTask> {
        val queue = LinkedList<ClipTask>()
        try {
            val db = account.databaseHelper
                .readableDatabase
            val sql = StringBuilder()

            // Only notes with note_restrictions = 0 are selected.
            sql.append("SELECT notes.guid,notes.title,notes.source_url from notes WHERE notes.note_restrictions = 0 AND (")

            // Example: two classes give "(notes.content_class = ? OR notes.content_class = ?)",
            // and the placeholders are bound in order to the elements of contentClasses.
            for (i in contentClasses.indices) {
                if (i != 0) {
                    sql.append(" OR ")
                }

                sql.append("notes.content_class = ?")
            }
            sql.append(")")

            // The dirty flag can only be 1 or 0, so it is written into the SQL as a literal rather
            // than bound as an argument.
            if (dirty != null) {
                sql.append(" AND notes.dirty = ")
                    .append(if (dirty) "1" else "0")
            }

            db.rawQuery(sql.toString(), contentClasses)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        // Every task built here uses full-page clip mode.
                        val clipMode = ClipTask.ClipMode.FULL_PAGE.dbValue
                        val guid = cursor.getString(cursor.getColumnIndex("guid"))
                        val title = cursor.getString(cursor.getColumnIndex("title"))
                        val sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"))
                        // Rows whose source_url is null or empty are skipped.
                        if (sourceUrl != null && sourceUrl.isNotEmpty()) {
                            val task = ClipTask.createFromDb(
                                account,
                                title,
                                guid,
                                null,
                                clipMode,
                                sourceUrl,
                                null
                            )
                            queue.add(task)
                        }
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            // An exception partway through the cursor still returns the tasks that were already
            // queued.
            this.logError("queryClipNeededNotes failed", e)
        }
        return queue
    }
}
