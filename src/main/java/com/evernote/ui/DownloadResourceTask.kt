/*
 * Resolves a clicked note attachment to a readable resource and then plays it, offers a play or
 * download choice, opens it, or shows an error. onPreExecute shows dialog 301 on the UI thread,
 * and doInBackground rebuilds the resource URI from its hash and opens it once to prove it can be
 * read. The background step records the URI, a name and the size in a LoadResult. onPostExecute
 * removes dialog 301 and branches on the MIME type and on whether an action was given. Results are
 * written back into shared fragment state such as mimeType.
 */
package com.evernote.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.ParcelFileDescriptor
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ResourceUtils
import com.evernote.util.FileUtils2
import com.evernote.util.MimeUtils
import com.obnevio.evertask.R
import java.io.IOException

/**
 * A null action makes audio play straight away, while any non-null action shows the play or
 * download chooser instead.
 */
class DownloadResourceTask(private val fragment: NoteViewFragment, private val action: String?) : AsyncTask<Uri?, Void?, NoteViewFragment.LoadResult?>() {

    override fun onPreExecute() {
        // onPostExecute removes dialog 301 with this same id, but only after it passes its
        // attachment and lifecycle checks.
        fragment.showDialog(301)
        super.onPreExecute()
    }

    override fun doInBackground(vararg uris: Uri?): NoteViewFragment.LoadResult? {
        var pfd: ParcelFileDescriptor? = null
        val result = fragment.LoadResult()
        try {
            // Only the first URI is used, and a null here throws inside the try, so the task
            // yields null.
            val uriStr = uris[0]!!.toString()
            // Every occurrence of "/data" is removed, not just a suffix, so ".../abc/data" becomes
            // ".../abc" before the hash lookup.
            val pureUriStr = uriStr.replace("/data", "")
            val pureUri = Uri.parse(pureUriStr)
            val resourceHash = ResourceUtils.getResourceHash(fragment.getAccount(), pureUri)
            // The URI that is opened is rebuilt from the account, linked flag, note guid and hash
            // rather than taken from the input string.
            val uri = ProviderContract.ResourceUris.getNoteResourceUri(
                fragment.account.getUserId(),
                fragment.isLinked,
                fragment.getNoteGuid(),
                resourceHash
            )
            // The descriptor only proves the resource is readable, and the finally block closes
            // it, so the result carries the URI and not an open file.
            pfd = fragment.mActivity.contentResolver.openFileDescriptor(uri, "r")

            if (pfd != null) {
                // The mime field receives ResourceUtils.getFileName, and onPostExecute uses it as
                // the chooser title.
                result.mime = ResourceUtils.getFileName(fragment.getAccount(), uri)
                result.uri = uri
                val fileSize: Long = FileUtils2.getFileSize(fragment.mActivity.applicationContext, uri)
                result.size = fileSize
                return result
            }

            // A null descriptor gives a null result, which onPostExecute handles like any failure
            // with dialog 302.
            return null
        } catch (e: Exception) {
            NoteViewFragment.LOG.error("Error downloading::" + uris.get(0) + e.toString(), e)
            return null
        } finally {
            // The finally block runs after the returns as well, so an opened descriptor is closed
            // on every path, and a close failure is only printed.
            if (pfd != null) {
                try {
                    pfd.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onPostExecute(result: NoteViewFragment.LoadResult?) {
        // Both early returns leave dialog 301 showing.
        if (!fragment.isAttachedToActivity) {
            return
        }

        if (fragment.lifecycleState < 2) {
            return
        }

        fragment.removeDialog(301)

        if (result != null) {
            val uri = result.uri
            val mime = result.mime

            if (uri != null) {
                try {
                    // The MIME type is derived again from the resource URI and stored on the
                    // fragment for later use.
                    val rmime = MimeUtils.getMimeType(uri, fragment.mActivity.applicationContext)
                    fragment.mimeType = rmime
                    NoteViewFragment.LOG.debug("downloadRes/onPostExecute - overloading uri: " + result.uri + ", mime: " + rmime + ", action: " + action, null)
                    if (rmime.startsWith("audio/")) {
                        // If handleAudioPlayback returns false with a null action, control falls
                        // through to openAttachment below.
                        if (action == null && fragment.handleAudioPlayback(uri)) {
                            return
                        } else if (action != null) {
                            val items = arrayOf<CharSequence>(
                                fragment.mActivity.resources.getString(R.string.play),
                                fragment.mActivity.resources.getString(R.string.download)
                            )
                            var label: String? = mime
                            // For example, name "a.mp3" with size 2048 gives the title "a.mp3 ("
                            // plus formatSize(2048) plus ")", and a size of 0 keeps the bare name.
                            if (result.size > 0) {
                                label += " (" + DisplayUtils.formatSize(result.size) + ")"
                            }
                            val alert = AlertDialog.Builder(fragment.mActivity)
                            alert.setTitle(label)
                            // Item 0 tries audio playback and falls back to openAttachment, and
                            // item 1 saves the resource by its URI string.
                            alert.setItems(items) { dialogInterface, item ->
                                if (item == 0) {
                                    if (!fragment.handleAudioPlayback(uri)) {
                                        fragment.openAttachment(uri, rmime)
                                    }
                                } else if (item == 1) {
                                    fragment.saveResource(fragment.account, uri.toString(), fragment.getNoteGuid(), fragment.isLinked)
                                }
                            }
                            alert.create().show()
                            return
                        }
                    }
                    fragment.openAttachment(uri, rmime)
                } catch (e: Exception) {
                    fragment.betterShowDialog(311)
                    NoteViewFragment.LOG.debug("downloadRes/onPostExecute - failed to open note resource: ", e)
                }

                return
            }
        }

        // Reached when the result or its URI is null, and the message depends on whether the
        // device is offline.
        fragment.betterShowDialog(302, if (DisplayUtils.isOffline(fragment.mActivity)) R.string.network_is_unreachable else R.string.note_load_error_msg)
    }
}
