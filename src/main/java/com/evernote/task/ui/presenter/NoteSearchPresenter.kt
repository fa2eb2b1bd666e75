package com.evernote.task.ui.presenter

import android.os.Handler
import android.os.Looper
import com.evernote.task.model.KeyValue
import com.evernote.task.model.KeyValueList
import com.evernote.util.AppComponents
import me.drakeet.multitype.Items
import notesearch.NoteSearchView

/**
 * Finds notes to link: an empty keyword lists the most recently updated notes, any other keyword
 * the notes whose title contains it. Rows are KeyValue pairs (note guid, title) in [adapter]; the
 * query runs off the main thread and the result is shown on it.
 */
open class NoteSearchPresenter(val view: NoteSearchView) {

    val adapter = Items()

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var lastKeyword: String? = null

    open fun getRecentLimit(): Int = 20

    fun search(keyword: String?) {
        val text = keyword?.trim() ?: ""
        lastKeyword = text
        Thread {
            val result = query(text)
            mainHandler.post {
                // A newer search replaces this one.
                if (lastKeyword == text) {
                    showResult(result)
                }
            }
        }.start()
    }

    private fun query(keyword: String): KeyValueList {
        val list = KeyValueList()
        list.enabled = keyword.isEmpty()
        list.items = ArrayList()
        runCatching {
            val db = AppComponents.accountManager().account.databaseHelper?.readableDatabase ?: return list
            val cursor = if (keyword.isEmpty()) {
                db.rawQuery(
                    "SELECT guid, title FROM notes WHERE is_active=1 ORDER BY updated DESC LIMIT ?",
                    arrayOf(getRecentLimit().toString())
                )
            } else {
                val pattern = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
                db.rawQuery(
                    "SELECT guid, title FROM notes WHERE is_active=1 AND title LIKE ? ESCAPE '\\' ORDER BY updated DESC",
                    arrayOf(pattern)
                )
            }
            cursor.use {
                while (it.moveToNext()) {
                    list.items.add(KeyValue().apply {
                        key = it.getString(0)
                        value = it.getString(1)
                    })
                }
            }
        }
        return list
    }

    open fun showResult(taskNoteSearchWrapper: KeyValueList) {
        adapter.clear()
        taskNoteSearchWrapper.items?.let { adapter.addAll(it) }
        view.updateSearchResult(adapter.isNotEmpty(), adapter.isEmpty(), taskNoteSearchWrapper.enabled)
    }
}
