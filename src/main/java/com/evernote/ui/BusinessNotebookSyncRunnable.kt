/*
 * Clears the account's business-notebook preference on the server by sending an empty list under
 * "evernote.business.notebook". It then stores the preferences USN the server returns and clears
 * the default business notebooks locally. The result goes back to the screen by posting
 * DoneToastRunnable or FailToastRunnable to the activity's UI thread.
 */
package com.evernote.ui

import notestore.NoteStoreClient
import com.evernote.Evernote
import com.evernote.android.edam.EdamClients
import com.evernote.client.EvernoteService

class BusinessNotebookSyncRunnable(val clickListener: TestPreferenceClickListener) : Runnable {
    override fun run() {
        val prefsToSet = HashMap<String, List<String>>()
        prefsToSet["evernote.business.notebook"] = ArrayList<String>()
        try {
            val edamSession2 = EvernoteService.getSession2(Evernote.getAppContext(), clickListener.activity.account.info)
            var noteStore: NoteStoreClient? = null
            try {
                // The client is closed in the finally block only if it was actually obtained. Any
                // exception, including a null sync connection hitting the !! here, reaches the
                // outer catch and shows the failure toast.
                noteStore = edamSession2.syncConnection!!.client
                val updateResult = noteStore.updatePreferences(edamSession2.authenticationToken, prefsToSet)
                // Local state changes only after updatePreferences returns, so a failed server
                // call leaves the local defaults as they were.
                clickListener.activity.account.info.setPreferencesUsn(updateResult)
                // Both the synced and the local default business notebook are forgotten.
                clickListener.activity.account.info.setDefaultBusinessNotebook(null)
                clickListener.activity.account.info.setLocalDefaultBusinessNotebook(null)
                clickListener.activity.runOnUiThread(DoneToastRunnable(this@BusinessNotebookSyncRunnable))
            } finally {
                if (noteStore != null) {
                    EdamClients.close(noteStore)
                }
            }
        } catch (e: Exception) {
            clickListener.activity.runOnUiThread(FailToastRunnable(this@BusinessNotebookSyncRunnable))
        }

    }
}
