package app.obveto

import app.share3.VelviTraNote
import app.share3.VelviTraNotebook
import app.velvitra.SpaceNotebookDao
import app.velvitra.VelviTraNoteStore
import com.obnevio.velvitra.bean.SpaceProto
import io.reactivex.Observable

/**
 * Drops local rows of a space that the server reports gone (tombstones) or inactive while a space
 * is synced.
 */
object VelviTraDataCleaner {

    /** Removes notebook [notebookGuid] of [space] and the space's note rows filed in it. */
    @JvmStatic
    fun removeNotebook(space: SpaceProto, notebookGuid: String?): Observable<Boolean> {
        if (notebookGuid == null) {
            return Observable.just(false)
        }
        val noteStore = VelviTraNoteStore()
        return SpaceNotebookDao().delete(VelviTraNotebook(notebookGuid))
            .concatWith(Observable.fromCallable {
                noteStore.account.provider().delete(
                    noteStore.uri,
                    "space_notebook_guid=? AND space_id=?",
                    arrayOf(notebookGuid, space.guid)
                ) > 0
            })
    }

    /**
     * Removes note [noteGuid] of [space]: a tombstone deletes its row, an inactive note only goes
     * to the space's trash.
     */
    @JvmStatic
    fun removeNote(space: SpaceProto, noteGuid: String?, tombstone: Boolean): Observable<Boolean> {
        if (noteGuid == null) {
            return Observable.just(false)
        }
        val noteStore = VelviTraNoteStore()
        return if (tombstone) {
            noteStore.delete(VelviTraNote(noteGuid, space.guid, true))
        } else {
            noteStore.moveToTrashByKey(noteGuid, "guid")
        }
    }
}
