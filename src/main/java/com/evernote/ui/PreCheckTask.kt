/*
 * Async task that counts notebooks in the background. With more than one, it sends message 7 on
 * the main handler and allows deletes. With one or none, it changes nothing and leaves
 * isDeleteAllowed as it was.
 */
package com.evernote.ui

import android.os.AsyncTask

internal class PreCheckTask(private val fragment: NoteListFragment) : AsyncTask<Void, Void, Boolean>() {

    override fun onPreExecute() {
        // NOOP
    }

    override fun doInBackground(vararg voids: Void): Boolean {
        return fragment.account.notebookHelper().getNotebookCount() > 1
    }

    override fun onPostExecute(aBoolean: Boolean) {
        if (aBoolean) {
            fragment.mainHandler.sendEmptyMessage(7)
            fragment.isDeleteAllowed = true
        }
    }
}
