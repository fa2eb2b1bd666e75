/*
 * Moves a notebook and its notes to trash by key whenever an item arrives; the item's own value is
 * ignored. The notebook update runs first and the note update only after it completes, on the io
 * scheduler with results observed on the main thread. onErrorReturnItem(false) turns any failure
 * into a plain false item, so the bare subscribe() gets no error signal.
 */
package com.obnevio.velvitra.request

import app.velvitra.VelviTraNoteStore
import app.velvitra.SpaceNotebookDao
import io.reactivex.functions.Consumer as f_2

class MoveNotebookToTrashConsumer<T>(private val key: String) : f_2<T> {

    override fun accept(t: T) {
        // The same key is matched against "guid" for the notebook and against
        // "space_notebook_guid" for the notes.
        SpaceNotebookDao().moveToTrashByKey(key, "guid")
                .concatWith(VelviTraNoteStore().moveToTrashByKey(key, "space_notebook_guid"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
                .subscribe()
    }
}
