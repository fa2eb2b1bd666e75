/*
 * Builds a JSON array of highlighted image regions off the UI thread and passes it to the page's
 * highlightImages JavaScript function. Each hash listed in resourceHighlightableImages contributes
 * its region when getHighlightedRegion returns non-null.
 */
package com.evernote.ui

import android.os.AsyncTask
import android.text.TextUtils
import org.json.JSONArray

class HighlightImagesTask(private val fragment: NoteViewFragment) : AsyncTask<Void?, Void?, String?>() {

    override fun doInBackground(vararg vs: Void?): String? {
        NoteViewFragment.LOG.debug("highlightImages()::doInBackground", null)
        val imagesHighlightable = fragment.keywordSearchInfo.resourceHighlightableImages
        val highlightedImages = JSONArray()
        for (hash in imagesHighlightable) {
            // Checked before each hash so a cancel stops the loop early, and a cancelled AsyncTask
            // calls onCancelled instead of onPostExecute.
            if (isCancelled) {
                NoteViewFragment.LOG.debug("highlightImages()::is canceled", null)
                return null
            }

            val imageHighlighted = fragment.keywordSearchInfo.getHighlightedRegion(hash)
            if (imageHighlighted != null) {
                highlightedImages.put(imageHighlighted)
            }
        }

        // With no regions this is "[]", which is not empty, so the page script is still called
        // with an empty array.
        return highlightedImages.toString()
    }

    override fun onPostExecute(s: String?) {
        if (!fragment.isAttachedToActivity) {
            return
        }
        NoteViewFragment.LOG.debug("highlightImages()::onPostExecute()=" + s, null)

        if (!TextUtils.isEmpty(s)) {
            fragment.webView?.loadUrl("javascript:highlightImages($s);")
        }
    }
}
