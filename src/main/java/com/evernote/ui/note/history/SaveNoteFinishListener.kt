/*
 * Reports a finished PaywallHelper save to the user; the wrapped SaveNoteConsumer is used only to
 * reach its fragment for the activity, note GUID and account.
 */
package com.evernote.ui.note.history

import android.util.Log
import android.widget.Toast
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import logging.Logger2
import paywall.PaywallHelper

class SaveNoteFinishListener internal constructor(internal val saver: SaveNoteConsumer) : PaywallHelper.Callback {
    override fun onCreateFinished() {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "##### VersionDetailFragment saveNote onCreateFinished!! ----${Thread.currentThread().name}")
        }
        // The callback's thread is logged because it may not be the main thread, so the toast and
        // the tracking event are posted to the activity's UI thread; requireActivity throws if the
        // fragment is no longer attached.
        saver.fragment.requireActivity().runOnUiThread {
            ToastUtils.makeToast(R.string.note_history_save_to_note_success, Toast.LENGTH_LONG).show()
            Tracker.trackEvent("RTE", "save_as_note_success", "",
                    "note_id=${saver.fragment.noteGuid},user_id=${saver.fragment.account.userId}")
        }
    }
}
