/*
 * Passes each text change of the search field, as a string, to the presenter's search.
 */
package com.obnevio.mindmap.link

internal class SearchTextConsumer<T>(private val dialog: InsertLinkDialogManager.InsertLinkDialog) : io.reactivex.functions.Consumer<T> {
    override fun accept(t: T) {
        dialog.presenter.search((t as CharSequence).toString())
    }
}
