/*
 * Fetches a note's version history page by page and publishes results through responseLiveData.
 * loadData sets isLoading and enqueues a listVersions call for up to 10 versions from start. The
 * call uses the account's shard, auth token (empty if null) and business or individual account
 * type. NoteVersionCallback gets this view model and the refresh flag. Nothing here resets
 * isLoading, so later calls are ignored until the flag is cleared elsewhere.
 */
package com.evernote.ui.note.noteversion

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evernote.ui.note.bean.NoteVersionResponse
import com.evernote.util.AppComponents
import app.attachments.AccountType
import app.task.api.VersionServiceProvider

class HistoryListViewModel(private val guid: String) : ViewModel() {

    val colors = arrayOf("#00BF66", "#00CBC6", "#0097FF", "#7D58D3", "#D94379", "#FF7A00", "#F0CE16", "#8BC206")
    val responseLiveData = MutableLiveData<ViewModelResult>()

    /**
     * Public so the fragment can skip requests before calling loadData.
     */
    var isLoading = false

    fun loadData(isRefresh: Boolean, start: Long) {
        if (isLoading) {
            return
        }
        isLoading = true
        AppComponents.accountManager().account.run {
            VersionServiceProvider.getService().listVersions(
                info().shardId, guid, start, 10, info().authToken.orEmpty(),
                (if (info().isBusinessUser) AccountType.BUSINESS else AccountType.INDIVIDUAL).id
            ).enqueue(
                NoteVersionCallback(this@HistoryListViewModel, isRefresh)
            )
        }
    }

    class ViewModelResult {
        var success: Boolean = false
        /**
         * Defaults to a successful-looking refresh with an empty response until the callback sets
         * the fields.
         */
        var refresh: Boolean = true
        var response: NoteVersionResponse? = NoteVersionResponse()
        var errorMessage: String? = null

        fun isSuccess(): Boolean = success

        fun isRefresh(): Boolean = refresh
    }

}
