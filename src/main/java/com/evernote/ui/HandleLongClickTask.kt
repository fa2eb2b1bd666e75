/*
 * Looks up the MIME type of a long-pressed item off the UI thread, then opens the long-click
 * context menu on the web view. A getType exception yields "" instead of null. onPostExecute sets
 * the fragment's mimeType and pageIndex before briefly registering the web view to show the menu.
 */
package com.evernote.ui

import android.net.Uri
import android.os.AsyncTask
import com.obnevio.evertask.R

class HandleLongClickTask internal constructor(private val fragment: NoteViewFragment) : AsyncTask<String?, Void?, String?>() {

    override fun doInBackground(vararg urls: String?): String? {
        val uri = Uri.parse(urls[0])
        NoteViewFragment.LOG.debug("handleLongClick()::doInBackground uri=" + uri, null)
        var mime: String? = null
        try {
            mime = fragment.mActivity.contentResolver.getType(uri)
        } catch (e: Exception) {
            NoteViewFragment.LOG.error("Exception while trying to get mime type of clicked item", e)
            mime = ""
        }
        return mime
    }

    override fun onPostExecute(mime: String?) {
        if (!fragment.isAttachedToActivity) {
            return
        }

        if (fragment.lifecycleState < 2) {
            return
        }
        fragment.mimeType = mime
        fragment.pageIndex = R.menu.note_long_click_context
        fragment.mActivity.closeContextMenu()
        // The registration lasts only for this openContextMenu call.
        fragment.webView?.let { fragment.registerForContextMenu(it) }
        fragment.webView?.let { fragment.mActivity.openContextMenu(it) }
        fragment.webView?.let { fragment.unregisterForContextMenu(it) }
    }
}
