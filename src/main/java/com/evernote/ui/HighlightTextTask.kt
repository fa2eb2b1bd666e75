/*
 * Reads the highlightable keywords off the UI thread and passes them to the page's highlight
 * function once the fragment is still attached.
 */
package com.evernote.ui

import android.os.AsyncTask
import org.json.JSONObject

class HighlightTextTask(private val fragment: NoteViewFragment) : AsyncTask<Void?, Void?, String?>() {

    override fun doInBackground(vararg vs: Void?): String? {
        NoteViewFragment.LOG.debug("highlightText()::doInBackground", null)
        return fragment.keywordSearchInfo.highlightableKeywords
    }

    override fun onPostExecute(s: String?) {
        if (!fragment.isAttachedToActivity) {
            return
        }
        NoteViewFragment.LOG.debug("highlightText()::onPostExecute" + s, null)
        // JSONObject.quote escapes the text into a quoted JavaScript string literal.
        fragment.webView?.evaluateJavascript("highlight(" + JSONObject.quote(s.toString()) + ");", null)
    }
}
