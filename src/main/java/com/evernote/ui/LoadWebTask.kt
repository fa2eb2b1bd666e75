/*
 * Prepares the note view and builds the content URI for the note body, which is then loaded into
 * the web view. onPreExecute hides the error and body views and resets the checkbox interface.
 * doInBackground may cancel the fragment's load and export tasks and set up keyword search before
 * building a linked or regular note URI. onPostExecute stores that URI string in currentTitle,
 * sets the checkbox key to the note guid, and loads the page.
 */
package com.evernote.ui

import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import com.evernote.publicinterface.ProviderContract

class LoadWebTask(private val fragment: NoteViewFragment) : AsyncTask<Uri?, Void?, Uri?>() {

    override fun onPreExecute() {
        super.onPreExecute()
        NoteViewFragment.LOG.debug("mLoadWebTask::onPreExecute()", null)
        fragment.errorView.visibility = View.GONE
        fragment.bodyContainer.visibility = View.GONE
        fragment.contentContainer.visibility = View.VISIBLE
        fragment.checkBoxBlockInterface.reset()

    }

    override fun doInBackground(vararg uris: Uri?): Uri? {
        if (isCancelled) {
            return null
        }

        val uri: Uri? = uris[0]

        // When the extra key is present, pending load and export tasks are cancelled and cleared
        // before keyword search is initialised with the EXTRA_KEY intent extra.
        if (fragment.extraKeyPresent) {
            fragment.loadTask?.apply {
                cancel(true)
                fragment.loadTask = null
            }
            fragment.exportTask?.apply {
                cancel(true)
                fragment.exportTask = null
            }

            fragment.keywordSearchInfo.init(uri, fragment.mActivity.intent.getStringExtra("EXTRA_KEY"))
        }
        // Checked again because the keyword setup above may run long enough for a cancel to
        // arrive.
        if (isCancelled) {
            return null
        }

        val helper = fragment.noteHelper
        // A missing or closed note helper yields null, and onPostExecute repeats this check and
        // then does nothing.
        if (helper == null || helper.isClosed()) {
            return null
        }
        // The note counts as cross-app shared when its first content class is non-empty.
        val isCrossAppShared: Boolean = !TextUtils.isEmpty(helper.getContentClass(0))
        // Fit to screen is requested only when it is both possible and enabled.
        val isFitToScreen: Boolean = fragment.canFitToScreen && fragment.fitToScreen
        val userId = fragment.account.getUserId()
        return if (fragment.isLinked) {
            ProviderContract.LinkedNotesUris.getLinkedNoteContentUri(
                userId,
                fragment.noteGuid,
                null,
                false,
                isFitToScreen,
                isCrossAppShared
            )
        } else {
            ProviderContract.NoteUris.getNoteContentUri(
                userId,
                fragment.noteGuid,
                null,
                false,
                isFitToScreen,
                isCrossAppShared
            )
        }
    }

    override fun onPostExecute(uri: Uri?) {
        if (!fragment.isAttachedToActivity) {
            return
        }

        if (fragment.noteHelper == null || fragment.noteHelper!!.isClosed()) {
            return
        }

        NoteViewFragment.LOG.debug("mLoadWebTask::onPostExecute()::mbIsFitToScreenPossible=" + fragment.canFitToScreen + " title =" + fragment.noteHelper!!.getSectionFooter(0), null)

        // The URI string is kept in currentTitle and loaded from there.
        fragment.currentTitle = uri.toString()
        NoteViewFragment.LOG.debug("loadWebView()::loading=" + fragment.currentTitle, null)
        fragment.checkBoxBlockInterface.boxKey = fragment.getNoteGuid()
        fragment.webView?.loadUrl(fragment.currentTitle)
    }
}
