package com.obnevio.share.dialog

import android.view.View
import android.widget.ImageView
import httpcallback.JsonCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the blog-note exists reply: it stops the spinner and updates the publish UI on the
 * current dialog.
 */
internal class ExistsCheckCallback(loadingViewRef: ImageView?) : JsonCallback() {

    private val loadingViewRef: ImageView?

    init {
        this.loadingViewRef = loadingViewRef
    }

    override fun onSuccess(responseCode: Int, response: String?) {
        var json: JSONObject? = null
        try {
            // Unparseable replies return early and leave the spinner running.
            json = JSONObject(response)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }

        // A missing "exists" field counts as not published.
        val exists = json!!.optBoolean("exists")
        // Requires a loading view, which is null when the dialog was not showing; a dialog
        // dismissed since then (null instance) is skipped.
        loadingViewRef!!.clearAnimation()
        loadingViewRef!!.visibility = View.GONE
        ShareNoteDialog.instance?.updatePublishState(exists)
    }

    override fun onFailure(i: Int, s: String?) {

    }
}
