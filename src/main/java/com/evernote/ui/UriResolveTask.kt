/*
 * Resolves a resource URI to the note that owns it, then opens the result through the activity
 * router. doInBackground takes the resource hash from the fourth path segment and tries the lookup
 * that matches the fragment's linked state first, then the other lookup. If neither lookup
 * succeeds, it returns the original URI. onPreExecute and onPostExecute set window focus to true
 * and then false around the work, each only while the fragment is attached.
 */
package com.evernote.ui

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import app.space.LinkUtils
import navigation.ActivityIntents

class UriResolveTask(private val fragment: NoteViewFragment) : AsyncTask<Uri?, Void?, Uri?>() {

    override fun onPreExecute() {
        if (fragment.isAttachedToActivity) {
            fragment.updateWindowFocus(true)
        }
    }

    override fun doInBackground(vararg uris: Uri?): Uri? {
        var currentUri: Uri? = if (uris.isNotEmpty()) uris[0] else null

        if (currentUri == null) {
            return null
        }

        // For a path such as /a/b/c/HASH, index 3 is HASH, and a shorter path throws inside the
        // try, which skips straight to the fallback.
        val pathSegments = currentUri.getPathSegments()
        val privateUriLookup = fragment.isLinked

        var noteGuid: String? = null
        var resourceHash: String? = null
        var uriNoteGuid: String? = null

        try {
            resourceHash = pathSegments.get(3)
            noteGuid = if (privateUriLookup) {
                fragment.getAccount().resourceLookup().findLinkedNoteGuid(resourceHash)
            } else {
                fragment.getAccount().resourceLookup().findNoteGuid(resourceHash, false)
            }

            if (!TextUtils.isEmpty(noteGuid)) {
                if (privateUriLookup) {
                    // Only a linked lookup passes the found guid into the resource URI, while a
                    // regular lookup passes null.
                    uriNoteGuid = noteGuid
                }
                return LinkUtils.getResourceUri(
                    fragment.getAccount(),
                    resourceHash,
                    uriNoteGuid
                )
            }
        } catch (t: Exception) {
        }
        // fall back to the other lookup
        try {
            // The fallback uses the opposite strategy, and a hash still null from a failed first
            // step is passed as null.
            val resolveStrategy = !privateUriLookup

            noteGuid = if (resolveStrategy) {
                fragment.getAccount().resourceLookup().findLinkedNoteGuid(resourceHash)
            } else {
                fragment.getAccount().resourceLookup().findNoteGuid(resourceHash, false)
            }

            if (!TextUtils.isEmpty(noteGuid)) {
                return LinkUtils.getResourceUri(
                    fragment.getAccount(),
                    resourceHash,
                    if (resolveStrategy) noteGuid else uriNoteGuid
                )
            }
        } catch (t: Exception) {
        }

        // The original URI is returned unchanged when both lookups fail or throw, since their
        // exceptions are ignored.
        return currentUri
    }

    override fun onPostExecute(uri: Uri?) {
        if (fragment.isAttachedToActivity) {
            // Focus is restored only while attached, and the router activity then receives the
            // resolved URI as its data.
            fragment.updateWindowFocus(false)
            val intent = Intent()
            intent.setClass(fragment.mActivity.applicationContext, ActivityIntents.ActivityRouter.getActivityClass())
            intent.setData(uri)
            fragment.startActivity(intent)
        }
    }
}
