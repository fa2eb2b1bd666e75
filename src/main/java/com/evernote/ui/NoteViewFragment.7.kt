package com.evernote.ui

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import logging.Logger2
import com.evernote.Evernote
import com.evernote.audio.AudioController
import com.evernote.cardscan.CardscanBizCardView
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The view fragment for previewing and annotating a full note
 */
open class NoteViewFragment: SingleNoteFragment(), EvernoteWebView.OnScrollListener {

    companion object {
        protected val LOG = Logger2("NoteViewFragment", null)
        @JvmField
        var srcUriExtra = "srcUri"
        @JvmField
        var resultUriKey = "resultUri"
    }

    /**
     * If using markup, these Uris hold the original attachment, and the resulting image that the
     * draw editor generated.
     */
    protected var sourceUri: Uri? = null
    protected var resultUri: Uri? = null
    protected var draftResource: DraftResource? = null

    /** The WebView to show the formatted note */
    protected var webView: EvernoteWebView? = null
    private var audioController: AudioController? = null
    protected var bizCardView: View? = null
    protected var errorImage: ImageView? = null

    // Unregistered in onDestroy
    private var screenOffReceiver: BroadcastReceiver? = null

    // Guards web view access against teardown
    protected val pageLock: Any = Any()

    /**
     * Whether the note content should be fit to the screen.
     */
    protected var fitToScreen = true

    protected var actionsEnabled = false

    /**
     * The menu resource inflated for the context menu.
     */
    protected var pageIndex = 0

    internal inner class ProgressChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {

            // Progress callbacks can arrive after the fragment detaches, and isEditable and
            // noteHelper need an attached host, so those calls return early.
            if (!isAttachedToActivity()) {
                return
            }
            // Checkbox blocks are set up once loading passes 25 percent, and only when the note is
            // editable and has no content class, so notes with a special content class keep their
            // own layout.
            if (newProgress > 25) {
                synchronized(pageLock) {
                    // This check runs under the lock because onDestroy may already have nulled
                    // webView; without the lock webView!! could throw here.
                    if (!mbIsExited && isEditable && TextUtils.isEmpty(noteHelper.getContentClass(0))) {
                        webView!!.loadUrl("javascript:initCheckBoxBlocks();")
                    }
                }
            }
            super.onProgressChanged(view, newProgress)
        }

    }

    internal var cleanupTask: AsyncTask<Void, Void, Void>? = null

    protected val hideLoadingRunnable: Runnable = object : Runnable {
        override fun run() {
            // The runnable removes any other queued copies of itself first, so the loading
            // indicator is hidden only once per post.
            mHandler.removeCallbacks(this)
            showLoading(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The dialog id is restored before super.onCreate so that dialog 'dialogId' can be shown
        // again after recreation, when the check on the next lines allows it.
        if (savedInstanceState != null) {
            displayedDialogId = savedInstanceState.getInt("SI_DISPLAYED_DIALOG", -1)
        }
        val dialogId = displayedDialogId
        // The dialog is shown again only for positive ids accepted by this check. A missing saved
        // value becomes -1 and is skipped.
        if (dialogId > 0 && com.davemorrissey.labs.subscaleview.c_2.l(dialogId, this)) {
            betterShowDialog(displayedDialogId)
        }
        super.onCreate(savedInstanceState)
    }

    protected var linkUrl: String? = null
    protected var mimeType: String? = null

    override fun onCreateContextMenu(menu: ContextMenu, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {

        // pageIndex holds the menu resource id to inflate. It must be a valid menu resource id by
        // the time the context menu is created.
        val menuRes = pageIndex
        mActivity.showingContextMenu(this)
        mActivity.getMenuInflater().inflate(menuRes, menu)
        if (menuRes == R.menu.note_media_click_context) {
            if (android.text.TextUtils.isEmpty(linkUrl)) {
                menu.findItem(R.id.open_link).setVisible(false)
            }
        }
        if (mimeType != null) {
            if (mimeType!!.startsWith("image")) {
                val item = menu.findItem(R.id.markup)
                if (item != null) {
                    item.setVisible(true)
                    // Markup is shown for images but disabled for notes that have a content class.
                    if (!android.text.TextUtils.isEmpty(noteHelper.getContentClass(0))) {
                        item.setEnabled(false)
                    }
                }
            } else if (mimeType!!.startsWith("audio")) {
                var item = menu.findItem(R.id.play)
                if (item != null) {
                    item.setVisible(true)
                }
                item = menu.findItem(R.id.view)
                if (item != null) {
                    item.setVisible(false)
                }
            }
        } else {
            LOG.error("onCreateContextMenu()::mMime is null", null)
        }
    }

    internal var mediaTask: AsyncTask<String, Void, String>? = null
    internal var loadTask: AsyncTask<Void, Void, String>? = null
    internal    var exportTask: AsyncTask<Void, Void, String>? = null

    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            301 -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.loading))
                dialog.setIndeterminate(true)
                dialog.setCancelable(true)
                return dialog
            }
            306 -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.loading))
                dialog.setIndeterminate(true)
                dialog.setCancelable(true)
                // Cancelling this loading dialog also cancels progressTask, so the work does not
                // finish behind a dismissed dialog.
                dialog.setOnCancelListener {
                    if (progressTask != null) {
                        progressTask!!.cancel(true)
                    }
                }
                return dialog
            }
            307 -> {
                val context = mActivity
                val tracker = analytics.Tracker(context, "ENAndroid")

                val builder = ENAlertDialogBuilder(context)
                return builder.setTitle(R.string.replace_res_title).setCancelable(true).setPositiveButton(R.string.replace_res_btn) { _, _ ->
                    tracker.trackEvent(analytics.Event2("send", "option_selected", "replace_button", 0L))
                    dialog307Pending = false
                    removeDialog(307)
                    // The replace runs on a plain thread so the UI stays responsive while the 309
                    // saving dialog is shown. Both fields are read into locals first so that one
                    // consistent pair is used, even though they are cleared afterwards.
                    Thread(Runnable {
                        val draftRes = draftResource
                        val rUri = resultUri

                        // When the editor returned only a result Uri, a placeholder DraftResource
                        // wraps it. When neither value is set, nothing is replaced, but the fields
                        // are still cleared.
                        if ((draftRes == null) && (rUri != null)) {
                            val placeHolderRes = DraftResource()
                            placeHolderRes.setUri(rUri)
                            replaceResource3(sourceUri, placeHolderRes)
                        } else if (draftRes != null) {
                            replaceResource3(sourceUri, draftRes)
                        }
                        draftResource = null
                        resultUri = null
                    }).start()
                    showDialog(309)
                }.setNegativeButton(R.string.add_res_btn) { _, _ ->
                    tracker.trackEvent(analytics.Event2("send", "option_selected", "append_button", 0L))
                    dialog307Pending = false
                    removeDialog(307)
                    // This mirrors the replace branch but appends the markup as a new resource.
                    // Both fields are cleared in either case, so a second choice cannot reuse the
                    // same result.
                    Thread(Runnable {
                        val draftRes = draftResource
                        val rUri = resultUri

                        if ((draftRes == null) && (rUri != null)) {
                            val placeHolderRes = DraftResource()
                            placeHolderRes.setUri(rUri)
                            appendMarkupResource(placeHolderRes)
                        } else if (draftRes != null) {
                            appendMarkupResource(draftRes)
                        }
                        resultUri = null
                        draftResource = null
                    }).start()
                    showDialog(309)
                }.setOnCancelListener {
                    dialog307Pending = false
                    showDialog(308)
                }.create()
            }
            308 -> {
                val builder = AlertDialog.Builder(mActivity)
                return builder.setTitle(R.string.discard_markup_title).setMessage(R.string.discard_markup_text).setCancelable(true)
                        .setPositiveButton(R.string.ok) { _, _ ->
                                    removeDialog(308)
                        }
                        .setNegativeButton(R.string.cancel) { _, _ ->
                                    removeDialog(308)
                                    // Cancel in the discard prompt reopens the 307 choice, so the
                                    // user can go back and forth until they either discard or
                                    // save.
                                    showDialog(307)
                        }.setOnCancelListener{ removeDialog(308)
                        }.create()
            }
            309 -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.saving))
                dialog.setIndeterminate(true)
                // The saving dialog cannot be cancelled because the replace/append thread has no
                // cancel path.
                dialog.setCancelable(false)
                return dialog
            }
        }
        return super.onCreateDialog(id)
    }

    override fun onDestroy() {

        // This is wrapped in try because unregisterReceiver throws when the receiver was never
        // registered or was already removed, and teardown should continue regardless.
        try {
            if (screenOffReceiver != null) {
                LOG.debug("onDestroy screen off receiver unregistered", null)
                Evernote.getEvernoteApplicationContext().unregisterReceiver(screenOffReceiver)
                screenOffReceiver = null
            }
        } catch (e: Exception) {
            LOG.error("unregistering mScreenOffReceiver", e)
        }
        // Holding pageLock through teardown keeps ProgressChromeClient from calling into webView
        // while it is being destroyed and set to null; that callback takes the same lock and
        // checks mbIsExited first.
        synchronized(pageLock) {
            super.onDestroy()

            mHandler.removeMessages(102)
            mHandler.removeMessages(101)
            // audioController is dereferenced without a null check, so it must have been set by
            // the time onDestroy runs.
            audioController!!.stop2()
            if (webView != null) {
                webView!!.stopLoading()
                webView!!.clearView()
                Evernote.watchObject(Evernote.getEvernoteApplicationContext(), webView)
            }
            if (cleanupTask != null) {
                cleanupTask!!.cancel(true)
            }

            if (loadTask != null) {
                loadTask!!.cancel(true)
                loadTask = null
            }
            if (exportTask != null) {
                exportTask!!.cancel(true)
                exportTask = null
            }
            if (mediaTask != null) {
                mediaTask!!.cancel(true)
                mediaTask = null
            }

            if (noteContent != null) {
                val cursor = noteContent!!.cursor
                if (cursor != null) {
                    cursor.releaseResources()
                }
            }

            // The clients and the scroll listener are detached before the field is nulled, so
            // callbacks from the destroyed view no longer reach this fragment.
            if (webView != null) {
                webView!!.stopLoading()
                webView!!.setWebViewClient(null)
                webView!!.setWebChromeClient(null)
                webView!!.destroy()
                webView!!.setOnScrollListener(null)
                webView = null
            }
            // cancelDownloads runs off the main thread, and its failures are ignored because the
            // fragment is already going away.
            object : Thread() {
                override fun run() {

                    try {
                        cancelDownloads()
                    } catch (ignore: Exception) {
                    }

                }
            }.start()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.getItemId()

        if (id == R.id.settings) {
            startActivity(Intent(mActivity, EvernotePreferenceActivity::class.java))
            return true
        } else if (id == R.id.slideshow) {
            Tracker.sendEvent("action bar", "NoteViewFragment", "toggleView", 0)
            Tracker.sendEvent("internal_android_show", "NoteViewActivity/slideshow", "", 0)
            openGallery(null, null)
            return true
        } else if (id == R.id.add_to_contacts) {
            try {
                if (bizCardView != null && bizCardView is CardscanBizCardView) {
                    val intent = (bizCardView as CardscanBizCardView).getIntent()
                    if (intent != null) {
                        mActivity.startActivity(intent)
                    }
                }
            } catch (e: Exception) {
                LOG.error("Error launching contact picker", e)
                ToastUtils.showMessageWithGravity(R.string.add_to_contacts_error, 0, 0)
            }
            return true
        } else if (id == R.id.create_task) {
            Tracker.sendEvent("action bar", "NoteViewFragment", "createTask", 0)
            try {
                val intent = DisplayUtils.createTaskIntent(getAccount(), noteHelper, 0, noteParams)
                audioController!!.onUiPause()
                super.startActivityForResult2(intent, 102)
            } catch (e: Exception) {
                ToastUtils.showMessageWithGravity(R.string.no_activity_found, 0, 0)
            }
            return true
        } else if (id == R.id.print) {
            Tracker.sendEvent("action bar", "NoteViewFragment", "print", 0)
            // Only copy file to external state if it's mounted
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                var dest: File? = null
                try {
                    if (webView != null) {
                        // The drawing cache is written as JPEG under a .skia name. If the bitmap
                        // is null, an empty file is still handed to the print chooser.
                        dest = File(Environment.getExternalStorageDirectory(), "Browser_" + java.lang.Long.valueOf(System.currentTimeMillis()) + ".skia")
                        val out = FileOutputStream(dest)
                        val bitmap = webView!!.getDrawingCache()
                        if (null != bitmap) {
                            val printBitmap = Bitmap.createBitmap(bitmap)
                            printBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        }
                        out.close()
                    }
                } catch (ignore: IOException) {
                    // Failed to save skia from webview, no big deal, just don't print...
                    dest?.delete()
                    dest = null
                    ignore.printStackTrace()
                    return true
                } finally {
                    if (dest != null) {
                        try {
                            val uri = Uri.fromFile(dest)
                            val printIntent = Intent("com.directoffice.android.intent.action.PRINT")
                            printIntent.setDataAndType(uri, "application/skia-metafile")
                            printIntent.putExtra("displayName", noteHelper.getSectionFooter(0))
                            startActivityForResult2(Intent.createChooser(printIntent, "Print"), -1)
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return true
        } else if (id == R.id.full_screen) {
            if (mActivity is SelectionCallbacks) {
                ((mActivity as SelectionCallbacks)).setSelectionActive(true)

                refreshOptionsMenu()
            }
            return true
        } else if (id == R.id.full_screen_off) {
            if (mActivity is SelectionCallbacks) {
                ((mActivity as SelectionCallbacks)).setSelectionActive(false)
                refreshOptionsMenu()
            }
            return true
        } else if (id == R.id.search) {
            onSearchClick()
            return true
        } else if (id == R.id.fit_to_screen) {
            Tracker.sendEvent("action bar", "NoteViewFragment", "fitToScreen", 0)
            // Fit-to-screen is only flipped here. Message 102 on mHandler is posted so the page is
            // redrawn with the new setting.
            fitToScreen = !fitToScreen
            mHandler.sendEmptyMessage(102)
            return true
        } else if (id == R.id.clip_again) {
            betterShowDialog(314)
            return true
        } else if (id == R.id.goto_source) {
            Tracker.sendEvent("action bar", "NoteViewFragment", "goToSource", 0)
            try {
                var sourceUrl = noteHelper.getSourceUrl(0)
                if (!sourceUrl.startsWith("http")) {
                    sourceUrl = "http://" + sourceUrl
                }
                startActivityForResult2(
                        Intent("android.intent.action.VIEW")
                                .setData(Uri.parse(sourceUrl)),
                        -1)
            } catch (e: Exception) {
                android.support.v4.media.session.e_2.l(e, strings.StringBuilderUtil.create("Got to source error:="), LOG, e)
            }

            return true
        } else if (id == R.id.restore_note) {
            restoreNote()
            return true
        } else if (id == R.id.expunge_note) {
            expungeNote()
            return true
        } else if (id == R.id.delete) {
            Tracker.sendEvent("note", "note_action", "delete", 0)
            betterShowDialog(303)
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {

        try {
            if (SyvoTroCheck.running) {
                lockCheckView.clearAnimation()
                LOG.debug("lock:note lock check runnable cancelled", null)
            }
        } catch (e: Throwable) {
            LOG.error(e, null)
        }

        // Checkbox state is saved before the cleanup task is cancelled, so changes made in the
        // page are not lost when leaving.
        saveCheckBoxes()
        try {
            val task = cleanupTask
            if (task != null) {
                task.cancel(true)
                cleanupTask = null
            }
        } catch (e: Exception) {
            android.support.v4.media.session.e_2.l(e, strings.StringBuilderUtil.create("error="), LOG, e)
        }

        // Removing hideLoadingRunnable stops a queued hide from running after the pause.
        mHandler.removeCallbacks(hideLoadingRunnable)
        super.onPause()
    }

    /**
     * Whether the replace/append markup dialog is still awaiting a choice
     */
    protected var dialog307Pending = false

    protected var checkboxesReady = false

}
