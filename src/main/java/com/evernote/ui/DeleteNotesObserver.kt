/*
 * Collects notes to delete from a stream of pairs, then deletes them when the stream completes.
 * Each pair's first map is merged into the co-space set and its second into the local set. On
 * completion, co-space entries are trashed one at a time through the shared SpaceNoteService. All
 * local values go to a single DeleteNotesAsyncTask. Both maps are the caller's own instances, so
 * the caller also sees the merged entries.
 */
package com.evernote.ui

import com.evernote.asynctask.DeleteNotesAsyncTask
import com.evernote.util.NullSafeStrings
import com.obnevio.velvitra.request.SpaceNoteService
import app.composer.ComposerUtils

internal class DeleteNotesObserver : ComposerUtils {

    internal val fragment: NoteListFragment
    internal val localNotesToDelete: HashMap<String, String>
    internal val velviTraNotesToDelete: HashMap<String, String>

    constructor(fragment: NoteListFragment, velviTraNotesToDelete: HashMap<String, String>, localNotesToDelete: HashMap<String, String>) {
        this.fragment = fragment
        this.velviTraNotesToDelete = velviTraNotesToDelete
        this.localNotesToDelete = localNotesToDelete
    }

    override fun onNext(o: Any) {
        // Later pairs overwrite earlier entries that have the same key, because putAll replaces
        // existing keys.
        var pair: Pair<Map<String, String>, Map<String, String>> = o as Pair<Map<String, String>, Map<String, String>>
        velviTraNotesToDelete.putAll(pair.first)
        localNotesToDelete.putAll(pair.second)
    }

    override fun onComplete() {
        if (velviTraNotesToDelete.size > 0) {
            NoteListFragment.LOG8.debug("coop_space: start to delete note from co_space. ", null)
            var velviTraCallbackMap = HashMap<String, Int>()
            for (entry in velviTraNotesToDelete) {
                // An entry is skipped when its key or its value is empty. Otherwise its key is
                // sent as the only note id and its value as the first argument to trashNotes.
                if (!NullSafeStrings.isEmptyText(entry.value) && !NullSafeStrings.isEmptyText(entry.key)) {
                    if (SpaceNoteService.getInstance() == null) {
                        synchronized(SpaceNoteService::class.java) {
                            SpaceNoteService.setInstance(SpaceNoteService())
                        }
                    }
                    (SpaceNoteService.getInstance() ?: throw NullPointerException()).trashNotes(entry.value, arrayOf(entry.key), VelviTraDeleteCallback(fragment, velviTraCallbackMap, entry, velviTraNotesToDelete))
                }
            }
        }
        if (localNotesToDelete.size > 0) {
            // The task receives a copy of the local map's values, so it is unaffected by later
            // changes to the map.
            val deleteTask = DeleteNotesAsyncTask(fragment,  //
                    fragment.getAccount(),  //
                    ArrayList(localNotesToDelete.values) as Collection<String>,  //
                    fragment.deleteNotesOption)
            deleteTask.executeMultiNoteTask()
        }
    }
}
