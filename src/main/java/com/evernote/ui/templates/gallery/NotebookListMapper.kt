/*
 * Ignores the incoming Boolean and inserts the given notebooks through SpaceNotebookDao; a null
 * list inserts an empty one.
 */
package com.evernote.ui.templates.gallery

import app.velvitra.SpaceNotebookDao
import app.share3.VelviTraNotebook
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class NotebookListMapper constructor(private val notebooks: List<VelviTraNotebook>?) : Function<kotlin.Boolean, ObservableSource<*>> {
    override fun apply(created: kotlin.Boolean): ObservableSource<*> {
        return (SpaceNotebookDao()).insertAll(notebooks.orEmpty())
    }
}
