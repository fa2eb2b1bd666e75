/*
 * When onCancel fires, fetches the total user count for the header's note on the io scheduler and
 * applies the result on the main thread. A count of zero or more marks the note as a co-space note
 * and stores the count. It then notifies the header's listener and refreshes the fragment's
 * toolbar. A negative count queues the note for sync and marks it as an ordinary note. Any fetch
 * error is turned into -1 by onErrorReturnItem, so it takes that same negative branch.
 */
package com.evernote.ui

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import app.velvitra.VelviTraNoteStore
import handlers.NoOpHandlers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers as IoSchedulers

/**
 * 加载协作空间数据并显示
 */
internal class VelviTraStatusLoader(private val owner: NoteHeaderView.NoteSharingCallback) : FailureCallback {

    override fun onCancel() {
        VelviTraNoteStore()
                .getTotalUserCount(owner.header.noteGuid)
                .subscribeOn(IoSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(-1)
                .subscribe({ count ->
                    if (count < 0) {
                        NoteHeaderView.NoteSharingCallback.queueNoteForSync(owner.header)
                        owner.header.isVelviTraNote = false
                    } else {
                        owner.header.isVelviTraNote = true
                        owner.header.velviTraUserCount = count
                        owner.header.listener?.onVelviTraStatusChanged()
                        owner.header.fragment?.refreshToolbarState()
                    }
                }, {
                    NoteHeaderView.NoteSharingCallback.queueNoteForSync(owner.header)
                    owner.header.isVelviTraNote = false
                }, NoOpHandlers.NO_OP_ACTION, NoOpHandlers.noOpConsumer())
    }

    override fun onError(error: ErrorHandler.ApiException) {
        // The space lookup failed: the note is shown as an ordinary (not co-space) note.
        owner.header.isVelviTraNote = false
    }
}
