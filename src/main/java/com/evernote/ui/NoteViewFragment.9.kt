package com.evernote.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import logging.Logger2
import com.evernote.audio.AudioController
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.BaseHelper
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.landing.MessageInviteInfo
import com.evernote.ui.note.EditSkittle
import com.evernote.ui.note.NoteHintView
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.util.ViewUtils
import java.util.Arrays

open class NoteViewFragment : SingleNoteFragment(),
        EvernoteWebView.OnScrollListener {

    companion object {
        @JvmField
        protected val LOG: Logger2 = Logger2("NoteViewFragment", null)
        @JvmField
        var srcUriExtra = "srcUri"
        private const val CONTENT_HASH_STATE = "NOTE_LOADED_CONTENT_HASH"
    }

    protected var contentContainer: ViewGroup? = null
    protected var bodyContainer: ViewGroup? = null
    protected var actionsEnabled = false


    protected var isArticleClip: Boolean = false
    protected var clipAgainAvailable: Boolean = false
    protected var editSkittle: EditSkittle? = null

    protected val pageLock = Object()
    protected val contentHash = ContentHashHolder()
    protected val gestureState = NoteHintView()

    protected var webView: EvernoteWebView? = null

    private var audioController: AudioController? = null
    protected var decryptRequest: DecryptRequest? = null
    protected var errorView: View? = null
    protected var errorText: TextView? = null
    protected var errorImage: ImageView? = null
    protected var density: Float = 0f
    protected var isPaused = false
    @Volatile
    protected var isDestroyed = false
    protected var extraKeyPresent = false
    protected var isEditable = false
    protected var linkUrl: String? = null
    protected var loadErrorCode: Int? = null
    protected var loadedUrl: String? = null
    protected var currentUrl: String? = null
    protected var currentTitle: String? = null
    private var fullScreen: Boolean = false
    protected var mimeType: String? = null
    protected var scrollContainer: FrameLayout? = null
    private var inviteInfo: MessageInviteInfo? = null


    internal var mediaTask: AsyncTask<String, Void, String>? = null
    internal var loadTask: AsyncTask<Void, Void, String>? = null
    internal var exportTask: AsyncTask<Void, Void, String>? = null


    internal inner class JSMediaClickListener : BaseHelper() {
        @android.webkit.JavascriptInterface
        fun onClick(resourceUrl: String?, targetUrl: String?, index: String?) {
            LOG.debug("onClick() resourceUri=$resourceUrl targetUri=$targetUrl", null)
            loadedUrl = resourceUrl
            loadErrorCode = null
            if (!android.text.TextUtils.isEmpty(index)) {
                try {
                    // A non-numeric index leaves loadErrorCode null instead of failing the
                    // callback.
                    loadErrorCode = Integer.parseInt(index)
                } catch (e: NumberFormatException) {
                    // intentionally empty catch block
                }

            }

            // Script callers pass the literal "undefined" for a missing link, so it is treated the
            // same as empty.
            if (android.text.TextUtils.isEmpty(targetUrl) || targetUrl == "undefined") {
                linkUrl = null
            } else {
                linkUrl = targetUrl
            }

            // A resource URL with no external link starts a media task. Any previous media task is
            // cancelled first, so only the latest click is handled.
            if (android.text.TextUtils.isEmpty(linkUrl) || !DisplayUtils.isExternalLink(Uri.parse(targetUrl))) {
                if (!android.text.TextUtils.isEmpty(loadedUrl)) {
                    val task = loadedUrl
                    if (mediaTask != null) {
                        mediaTask!!.cancel(true)
                    }

                    val loadTask = HandleClickTask(this@NoteViewFragment)
                    mediaTask = loadTask
                    loadTask.execute(task)
                } else {
                    handleUrlClick(linkUrl)
                }

            } else {
                handleUrlClick(linkUrl)
            }
        }
    }

    protected inner class DecryptRequest constructor(
            var encryptedContent: String?,
            var blockIndex: Int,
            internal var mimeType: String?,
            var encrypted: Boolean) {
        var decryptedContent: String? = null

    }

    internal inner class JSNoteDecryptor : BaseHelper() {
        @android.webkit.JavascriptInterface
        fun decryptContent(content: String?, index: Int, mimeType: String?, cipher: String?) {
            val isAes = "AES" == cipher
            LOG.info("decryptContent::index=$index::isAES=$isAes", null)
            val type = if (mimeType == null || mimeType == "undefined") null else mimeType
            synchronized(this@NoteViewFragment) {
                // Only one decrypt request is held at a time. A second block that asks while one
                // is pending is dropped and no dialog is shown for it.
                if (decryptRequest == null) {
                    decryptRequest = DecryptRequest(content, index, type, isAes)
                    showRetryDialog()
                }

            }
        }

        @android.webkit.JavascriptInterface
        fun getDecryptedContent(index: Int): String? {
            LOG.info("getDecryptedContent::index=$index", null)
            // Any read clears the pending request, whether or not the index matches. A mismatched
            // index returns null and the request is lost.
            return if (decryptRequest != null && decryptRequest!!.blockIndex == index) {
                val decryptedContent = decryptRequest!!.decryptedContent
                decryptRequest = null
                decryptedContent
            } else {
                decryptRequest = null
                null
            }
        }
    }

    internal inner class ProgressChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (!isAttachedToActivity) {
                return
            }
            // Checkbox setup is injected once progress passes 25 percent, which can happen on
            // several progress callbacks for the same page.
            if (newProgress > 25) {
                synchronized(pageLock) {
                    if (!mbIsExited) {
                        if (isEditable && TextUtils.isEmpty(noteInfo.getContentType(0))) {
                            webView!!.loadUrl("javascript:initCheckBoxBlocks();")
                        }
                    }
                }
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    internal inner class NoteWebViewClient : EvernoteWebView.EvernoteWebViewClient() {
        /** becomes false after the first content scrolled callback */
        private var needsVisibilityUpdate = true

        override fun onContentScrolled() {
            if (!isAttachedToActivity) {
                return
            }
            // only the first callback after a page load updates the container
            if (needsVisibilityUpdate) {
                needsVisibilityUpdate = false
                if (isPaused) {
                    contentContainer!!.setVisibility(View.VISIBLE)
                } else {
                    contentContainer!!.setVisibility(View.GONE)
                }
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            if (!isAttachedToActivity) {
                return
            }
            super.onPageStarted(view, url, favicon)
            // reset the page load state
            needsVisibilityUpdate = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            if (!isAttachedToActivity) {
                return
            }
            // only the page that is expected to load is handled
            if (currentTitle == null || currentTitle != url) {
                return
            }
            synchronized(pageLock) {
                if (!mbIsExited) {
                    isDestroyed = true
                    (webView!!.parent as View).visibility = View.VISIBLE
                    NoteViewLog.LOGGER.debug("onPageFinished()::url=$url", null)
                    // This repeats the earlier guard and also rejects an empty title.
                    if (!android.text.TextUtils.isEmpty(currentTitle) && currentTitle == url) {
                        // In the paused state the overlay container stays visible and the note UI
                        // is not populated.
                        if (isPaused) {
                            contentContainer!!.setVisibility(View.VISIBLE)
                        } else {
                            actionsEnabled = true
                            contentContainer!!.setVisibility(View.GONE)
                            updateNoteDisplay(displayedNote)
                            setContentLoaded(true)
                            if (isArticleClip) {
                                appendMarkupLink(com.obnevio.evertask.R.string.view_original_article,
                                        "javascript:Clipper.viewOriginal();")
                            }
                            if (clipAgainAvailable) {
                                appendMarkupLink(com.obnevio.evertask.R.string.clip_again,
                                        "javascript:Clipper.clipAgain();")
                            }
                        }
                        setLoadingVisible(false)
                        currentTitle = null
                        // Both highlight tasks start only after the page has loaded, because they
                        // act on the loaded content.
                        if (extraKeyPresent) {
                            exportTask = HighlightTextTask(this@NoteViewFragment)
                            exportTask!!.execute()
                            loadTask = HighlightImagesTask(this@NoteViewFragment)
                            loadTask!!.execute()
                        }
                        gestureState.showHint(true)
                    }
                }
                // Runs even after exit, since it is outside the mbIsExited check.
                ViewUtils.setBackgroundSafe(scrollContainer, null)
            }
            super.onPageFinished(view, url)
            // The hash is committed after the page-state work, so loadedHash reflects only content
            // that actually finished loading.
            contentHash.commitPendingHash()
            showContentView()
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            if (!isAttachedToActivity) {
                return
            }

            synchronized(pageLock) {
                if (!mbIsExited) {
                    isDestroyed = true
                    isPaused = true
                    NoteViewLog.LOGGER.error("onReceivedError()::errorCode=" + errorCode
                            + " description=" + description + " failingUrl=" + failingUrl, null)
                    // The error view is shown only when the failing URL is the page being loaded.
                    // Failures of sub-resources just reveal the web view.
                    if (!android.text.TextUtils.isEmpty(currentTitle) && currentTitle == failingUrl) {
                        val errorRes = if (DisplayUtils.isNetworkUnavailable(mActivity)) com.obnevio.evertask.R.string.network_is_unreachable else com.obnevio.evertask.R.string.note_load_simple_error_msg
                        contentContainer!!.setVisibility(View.VISIBLE)
                        bodyContainer!!.setVisibility(View.VISIBLE)
                        errorImage!!.setVisibility(View.VISIBLE)
                        setLoadingVisible(false)
                        errorText!!.setText(errorRes)
                        errorView!!.setVisibility(View.VISIBLE)
                    } else {
                        (webView!!.parent as View).visibility = View.VISIBLE
                    }
                }
            }

            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            return if (isAttachedToActivity) {
                super.shouldOverrideKeyEvent(view, event)
            } else false
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // While detached, every navigation is swallowed.
            if (!isAttachedToActivity) {
                return true
            }
            var override = true
            androidx.appcompat.app.a_2.s("shouldOverrideUrlLoading()::url=", url, NoteViewLog.LOGGER, null)
            // mbIsExited is read under pageLock so the check agrees with the page callbacks that
            // also hold it. Once exited, the WebView is left to load the URL itself.
            val exited = synchronized(pageLock) { mbIsExited }
            if (exited) {
                return false
            }
            // Returning false lets the WebView navigate itself when the URL is empty or
            // handleUrlClick declines it.
            if (android.text.TextUtils.isEmpty(url) || !handleUrlClick(url)) {
                override = false
            }
            return override
        }
    }

    internal inner class ClipperJSInterface : BaseHelper() {
        @android.webkit.JavascriptInterface
        fun clipAgain() {
            // JavaScript interface calls arrive off the main thread, so dialog work is posted to
            // the handler.
            mHandler.post { betterShowDialog(314) }
        }

        @android.webkit.JavascriptInterface
        fun viewOriginal() {
            Tracker.trackEvent("web_clipper", "pending_clip", "view_original", 0L)
            mHandler.post {
                val srcUri = noteInfo.getSourceUrl(0)
                val normalizedUri = if (srcUri.startsWith("http")) srcUri else "http://$srcUri"
                startActivityForResult2(Intent("android.intent.action.VIEW").setData(Uri.parse(normalizedUri)), -1)
            }
        }
    }

    internal inner class JSCheckBoxBlockInterface : BaseHelper() {
        var boxKey: String? = null
        internal var checkedStates: MutableMap<Int, Boolean>

        init {
            this.checkedStates = HashMap()
        }

        @android.webkit.JavascriptInterface
        fun initCheckBoxBlock(maxCount: Int) {
            LOG.info("initCheckBoxBlock()::maxCount=$maxCount", null)
        }

        @android.webkit.JavascriptInterface
        fun changeCheckBox(index: Int, checked: Boolean) {
            if (isEditable) {
                run {
                    if (noteInfo != null) {
                        if (!noteState.readOnly) {
                            // States are recorded only for editable notes that are not read-only.
                            // A later change to the same index replaces the earlier value.
                            checkedStates.put(index, checked)
                        }
                    }
                }
            }
        }

        @android.webkit.JavascriptInterface
        fun reset() {
            boxKey = null
            checkedStates.clear()
        }
    }

    internal inner class JSNotePaddingInterface : BaseHelper() {
        @android.webkit.JavascriptInterface
        fun onScroll() {
        }

        @android.webkit.JavascriptInterface
        fun getTopPadding(): Int {
            // Converts pixels to density-independent units for the page. For example, 168 px at
            // density 2.0 gives 84. A density of 0 yields Int.MAX_VALUE.
            return (scrollContainer!!.height / density).toInt()
        }

        @android.webkit.JavascriptInterface
        fun getBottomPadding(): Int {
            return (editSkittle!!.height / density).toInt()
        }
    }

    internal inner class JSSDKVersionInterface : BaseHelper() {
        @android.webkit.JavascriptInterface
        fun getSdkVersion(): Int {
            return android.os.Build.VERSION.SDK_INT
        }
    }

    protected inner class ContentHashHolder {
        private var pendingHash: ByteArray? = null
        private var loadedHash: ByteArray? = null

        fun hasLoadedHash(): Boolean {
            return loadedHash != null
        }

        fun hasPendingHash(): Boolean {
            return pendingHash != null
        }

        @Synchronized
        fun checkContentUnchanged(updateContent: Boolean): Boolean {
            val contentHash: ByteArray?
            var unchanged = false
            if (loadedHash != null && webView != null) {
                contentHash = computeContentHash()
                unchanged = Arrays.equals(loadedHash, contentHash)
            } else {
                contentHash = null
            }
            // On a change the loaded hash is dropped, so later calls report changed until a page
            // finishes. With updateContent the new hash is staged as pending and reuses the one
            // just computed rather than hashing twice; without it nothing is staged.
            if (!unchanged) {
                loadedHash = null
                pendingHash = if (updateContent) contentHash ?: computeContentHash() else null
            }
            return unchanged
        }

        @Synchronized
        fun commitPendingHash() {
            loadedHash = pendingHash
            pendingHash = null
            if (loadedHash != null) {
                // A loaded hash is present only when a staged load has just completed, so the
                // loading indicator is hidden after 100 ms.
                scheduleLoadingHide(100)
            }
        }

        fun saveHashState(outState: Bundle) {
            if (loadedHash != null) {
                outState.putByteArray(CONTENT_HASH_STATE, loadedHash)
            }
        }

        @Synchronized
        fun clearHashes() {
            loadedHash = null
            pendingHash = null
        }

        fun restoreHashState(state: Bundle?) {
            // Throws when state is null. A missing key leaves loadedHash null, which makes the
            // next check report changed.
            loadedHash = state!!.getByteArray(CONTENT_HASH_STATE)
        }
    }
}
