/*
 * Classifies a tapped note item off the UI thread, then routes the tap to a context menu, the
 * gallery, an ink notice or URL handling. doInBackground first queries the account provider for an
 * ink signature on the stripped URI, returning "ink" if one exists, and otherwise asks the content
 * resolver for the MIME type. onPostExecute stores the result in the fragment's mimeType and
 * branches on it.
 */
package com.evernote.ui

import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R

class HandleClickTask(private val fragment: NoteViewFragment) : AsyncTask<String?, Void?, String?>() {

    override fun doInBackground(vararg urls: String?): String? {
        val uri = Uri.parse(urls[0])
        NoteViewFragment.LOG.debug("handleClick()::doInBackground uri=" + uri, null)
        // Starts as "", so a failed getType call leaves "", and the tap is routed to
        // handleUrlClick.
        var mime: String? = ""

        val account = fragment.mActivity.getAccount()
        val strUri = uri.toString()
        // Every "/data" occurrence is removed for the ink query only, while getType below uses the
        // unmodified URI.
        val pureUri = strUri.replace("/data", "")
        val pureNoteUri = Uri.parse(pureUri)
        val cursor: Cursor? = account.provider().query(pureNoteUri, arrayOf("ink_signature"), null, null, null)
        var isInk = false
        // use closes the cursor even when reading fails, and only the first row's ink_signature
        // decides the ink case.
        cursor?.use { cursor ->
            if (cursor.moveToFirst()) {
                val inkSignature = cursor.getString(0)
                isInk = !TextUtils.isEmpty(inkSignature)
            }
        }
        if (isInk) {
            return "ink"
        }

        try {
            mime = fragment.mActivity.contentResolver.getType(uri)
        } catch (e: Exception) {
            NoteViewFragment.LOG.error("Exception while trying to get mime type of clicked item", e)
        }
        return mime
    }

    override fun onPostExecute(mime: String?) {
        NoteViewFragment.LOG.debug("onPostExecute() mime=" + mime, null)

        if (!fragment.isAttachedToActivity) {
            return
        }

        // When the fragment is detached or lifecycleState is below 2, the result is dropped
        // without changing fragment state.
        if (fragment.lifecycleState < 2) {
            return
        }
        fragment.mimeType = mime
        if (mime != null) {
            if (mime.startsWith("image")) {
                // An image with a linkUrl gets the media context menu, and an image without one
                // opens the gallery at the loaded URL.
                if (fragment.linkUrl != null) {
                    NoteViewFragment.LOG.debug("mHandleClickTask()::onPostExecute() mime=" + mime, null)
                    fragment.mActivity.closeContextMenu()
                    // pageIndex is set to the menu resource before the menu opens.
                    fragment.pageIndex = R.menu.note_media_click_context
                    // The web view is registered only long enough to open this menu, then
                    // unregistered, so other presses don't trigger it.
                    fragment.webView?.let { fragment.registerForContextMenu(it) }
                    fragment.webView?.let { fragment.mActivity.openContextMenu(it) }
                    fragment.webView?.let { fragment.unregisterForContextMenu(it) }
                } else {
                    fragment.openGallery(fragment.loadedUrl, fragment.loadErrorCode)
                }
            } else if ("ink" == mime) {
                ToastUtils.showWithGravity(R.string.fd_ink_page_edit_dlg_title, 1, 17)
                Tracker.trackEvent("tour", "ink", "note_view_tap", 0L)
            } else {
                fragment.handleUrlClick(fragment.loadedUrl)
            }
        } else {
            // A null MIME type from getType takes the same URL handling path as unknown types.
            fragment.handleUrlClick(fragment.loadedUrl)
        }
    }
}
