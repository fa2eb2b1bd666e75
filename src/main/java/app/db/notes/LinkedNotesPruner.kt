/*
 * Deletes linked_notes rows whose guid is also in notes, where the note's notebook exists in
 * notebooks and the linked row's notebook_guid equals its linked_notebook_guid. The query and the
 * delete share one transaction inside a Completable run on the io scheduler, and onErrorComplete
 * turns any failure into normal completion.
 */
package app.db.notes

import android.database.sqlite.SQLiteDatabase
import data.Converter
import data.Fetcher
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class LinkedNotesPruner {

    fun cleanUpLinkedNotes(db: SQLiteDatabase): Completable {
        return Completable
            .fromAction {
                db.beginTransaction()
                try {
                    // guids of linked-note rows whose note also lives in a personal notebook
                    val guids = db.rawQuery("SELECT A.guid FROM notes A\nWHERE A.guid IN (\n    SELECT B.guid FROM linked_notes B\n    WHERE A.guid = B.guid\n    AND B.notebook_guid = B.linked_notebook_guid\n)\nAND A.notebook_guid IN (\n    SELECT C.guid FROM notebooks C\n);", emptyArray()).use { cursor ->
                        return@use Fetcher.of(cursor).toList(Converter.STRING)
                    }

                    // reduce throws on an empty list, so the guard is needed as well as skipping
                    // an empty delete.
                    if (guids.isNotEmpty()) {
                        // Each guid is quoted with inner single quotes doubled, so a'b becomes
                        // 'a''b', then all are joined as 'x', 'y' into one IN list.
                        val preparedGuids = guids
                            .map { "'${it?.replace("'", "''")}'" }
                            .reduce { left, right ->
                                "$left, $right"
                            }

                        db.delete("linked_notes", "guid IN ($preparedGuids)", emptyArray())
                    }

                    // If an exception skips this call, endTransaction in finally rolls the delete
                    // back.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
    }
}
