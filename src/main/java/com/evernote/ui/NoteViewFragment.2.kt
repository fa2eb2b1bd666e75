package com.evernote.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.annotation.WorkerThread
import logging.Logger2
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.audio.AudioController
import com.evernote.cardscan.CardscanBizCardView
import com.evernote.client.BaseAccount
import com.evernote.client.StorageMigrationJob
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.note.composer.NewNoteActivity
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.BaseHelper
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteCursorWrapper
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.util.ActivityUtil
import com.evernote.util.AppServiceLocator
import com.evernote.util.ContentUriFiles
import com.evernote.util.DisplayUtil
import com.evernote.util.FeatureFlags
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.utils.ThemeUtils
import app.data.DbMigrationHelper
import content.ContentClass

import java.io.File

open class NoteViewFragment : SingleNoteFragment(), EvernoteWebView.OnScrollListener {

	companion object {
		protected val LOG = Logger2("NoteViewFragment", null)
	}

	private val contentHash = ContentHashHolder()
	protected var bizCardView: View? = null

	private var loadingView: View? = null

	protected var sourceUri: Uri? = null
	protected var resultUri: Uri? = null
	private var editFileSize: Long = 0
	private var itemCount: Int = 0
	private var linkedNoteGuids: List<String>? = null
	protected var webView: EvernoteWebView? = null
	private var audioController: AudioController? = null
	private var loadStartTime: Long = 0
	protected var loadCount: Int = 0

    private val mediaClickListener = JSMediaClickListener()

    @SuppressLint("ClickableViewAccessibility")
    private val touchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            return gestureDetector!!.onTouchEvent(event)
        }
    }

    protected var gestureDetector: GestureDetector? = null

        internal var editTask: AsyncTask<Uri, Void, LoadResult>? = null
    	internal var copyTask: AsyncTask<Uri, Void, Uri>? = null
	    internal var cleanupTask: AsyncTask<Void, Void, Void>? = null

    internal inner class ClipperJSInterface constructor() : BaseHelper() {
		@JavascriptInterface
		fun clipAgain() {
			mHandler.post(object : Runnable {
				override fun run() {
                    betterShowDialog(314)
				}
			})
		}

		@JavascriptInterface
		fun viewOriginal() {
			Tracker.trackEvent("web_clipper", "pending_clip", "view_original", 0L)
			mHandler.post(object : Runnable {
				override fun run() {
					val url = noteCursor.getSourceUrl(0)
					val sourceUrl = if (!url.startsWith("http")) "http://$url" else url
					startActivityForResult2(Intent("android.intent.action.VIEW").setData(Uri.parse(sourceUrl)), -1)
				}
			})
		}
	}

    internal inner class JSNotePaddingInterface internal constructor() : BaseHelper() {
		val bottomPadding: Int
		    /**
		     * The sizes are divided by density so the page gets CSS pixels rather than device
		     * pixels.
		     */
		    @JavascriptInterface get() = (editSkittle.height / density).toInt()

		val topPadding: Int
		    @JavascriptInterface get() = (scrollContainer.height / density).toInt()

		@JavascriptInterface
		fun onScroll() {
		}
	}

    internal inner class JSSDKVersionInterface internal constructor() : BaseHelper() {
		val sdkVersion: Int
		    @JavascriptInterface get() = Build.VERSION.SDK_INT
	}

    internal inner class LoadResult constructor() {
		var uri: Uri? = null
		var mime: String? = null
		var size: Long = 0
	}

    protected fun openAttachmentForEdit(uri: Uri?, name: String?, mime: String?) {
		try {
			Tracker.trackEvent("internal_android_click", "NoteViewFragment", "editAttachment", 0L)
			sourceUri = uri
			resultUri = DisplayUtils.createEditFileUri(name, mime, true)
			// The attachment is copied to a separate file and its length recorded, so the size
			// after the editor returns can be compared with editFileSize to tell whether it
			// changed.
			ContentUriFiles.copyUriToFile(mActivity, getNoteGuid(), uri, File(resultUri!!.path))
			editFileSize = FileUtils2.getLength(resultUri)
			val intent = Intent("android.intent.action.EDIT")
					.setDataAndType(resultUri, mime)
			intent.putExtra("is_evernote_premium",
					AppServiceLocator.features().isEnabled(FeatureFlags.Feature.PDF_ANNOTATION, account))
			// The edit activity is started only when some app can handle the intent; storage
			// migration is paused first so the copied file is not moved while it is open.
			if (ActivityUtil.queryFilteredActivities(intent).size > 0) {
				StorageMigrationJob.pauseService2()
				startActivityForResult(intent, 105)
			} else {
				Tracker.trackEvent("internal_android_show", "NoteViewFragment", "NoEditAttachmentFound", 0L)
				ToastUtils.showMessageWithGravity(R.string.no_app_found, 1, 0)
			}
		} catch (e: Exception) {
			ToastUtils.showMessageWithGravity(R.string.no_app_found, 1, 0)
		}
	}

    fun editNote() {
        if (isEditable && noteCursor != null && !notePermissions.readOnly) {
            // A note whose content class names a launch package opens in that app, and this method
            // returns before building the editor intent.
            if (launchContentClassApp(true, false)) {
                return
            }
            val intent = Intent()
            intent.putExtra("NOTE_TYPE", 4)
            intent.putExtra("ACTION_CAUSE", 1)
            intent.putExtra("CONTENT_CLASS", noteCursor.getContentClass(0))
            val threadId = this.threadId
            // Only a positive thread id is passed on; 0 means the note belongs to no thread.
            if (threadId > 0L) {
                intent.putExtra("ExtraThreadId", threadId)
            }
            intent.putExtra("note_guid", noteCursor.getGuid(0))
            if (isLinked) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid)
            }
            intent.putExtra("note_lock", syvoTro.lockable)
            intent.putExtra("force_edit", true)
            intent.setClass(mActivity, NewNoteActivity::class.java)
            // Playback is stopped before leaving the note so audio does not keep running behind
            // the editor.
            audioController!!.stop()
            super.startActivityForResult2(intent, 100)
        }
    }

    // Looks up the name of the workspace that holds the given linked notebook
    @WorkerThread
    protected fun getWorkspaceName(account: BaseAccount, notebookGuid: String?): String? {
        if (isLinked) {
            val workspaceGuid = account.linkedNotebooks().getWorkspaceGuid(notebookGuid)
            if (workspaceGuid != null) {
                return account.workspaces().getWorkspace(workspaceGuid).firstResult()
                        .map { workspace -> (workspace as WorkspaceDataObject).getWorkspace().name }
                        .asOptional().orNull() as String?
            }
        }
        return null
    }

    protected fun handleAudioPlayback(uri: Uri?): Boolean {
        try {
            audioController!!.play(mActivity, uri, titleView.text.toString())
            return true
        } catch (e: Throwable) {
            LOG.error("handleAudioPlayback()::error", e)
            val mime = currentMimeType
            // WAV files get their own error text; every other type, and an unknown mime, gets the
            // general audio error.
            if (mime != null && mime.contains("wav")) {
                ToastUtils.showMessageWithGravity(R.string.wav_audio_playback_error, 0, 0)
            } else {
                ToastUtils.showMessageWithGravity(R.string.audio_playback_error, 0, 0)
            }
            // The controller is released after a failed play so a half-opened player is not
            // reused.
            audioController!!.release()
            return false
        }
    }

    protected fun launchContentClassApp(skipInAppEditable: Boolean, finishAfterLaunch: Boolean): Boolean {
        val contentClass = noteCursor.getContentClassParsed(0)
        // With skipInAppEditable true, notes the app edits itself are left to the in-app editor
        // and no external app is started.
        if (skipInAppEditable && ContentClass.IN_APP_EDITABLE == contentClass) {
            return false
        }
        if (contentClass.getLaunchPackage() != null) {
            val cursor = noteCursor
            // column 25 must be unset for the content class app to be launched
            if (cursor !is NoteCursorWrapper && cursor.getIntColumn(0, 25) == 0) {
                val intent = Intent(mActivity.applicationContext, ContentClassAppLaunchActivity::class.java)
                intent.putExtra("NOTE_GUID", noteCursor.getGuid(0))
                intent.putExtra("LINKEDNB_GUID", linkedNotebookGuid)
                contentClass.addLaunchExtras(intent)
                audioController!!.stop()
                super.startActivityForResult2(intent, -1)
                if (finishAfterLaunch) {
                    finishActivity()
                }
                return true
            }
        }
        return false
    }

	protected var isPaused: Boolean = false
    @Volatile
    protected var isDestroyed = false

    protected lateinit var overlayContainer: ViewGroup

    protected var threadId: Long = 0

    protected var isEditable = false
    private var contentClass = ContentClass.DEFAULT

    protected var isContentLoaded: Boolean = false
    protected var actionsEnabled = false

    protected var hasUncachedResource: Boolean = false
    protected var fileSize: Long = 0

    protected var checkboxesReady = false

    override fun showNoteNotFoundDialog() {

        // A non-empty external database name means the note lives in another database, so its
        // absence here is not an error.
        if (!TextUtils.isEmpty(DbMigrationHelper.getExternalDatabase(mActivity))) {
            return  // Note is located in other database
        }

        // Dialog 304 is used only once the linked notebook has been refreshed, so a missing note
        // there is a real absence rather than data still syncing.
        if (isLinked && linkedNotebookGuid != null && account.linkedNotebooks().isLinkedNotebookRefreshed(linkedNotebookGuid)) {
            betterShowDialog(304)
        } else {
            LOG.debug("show 'note not found' dialog because the helper couldn't be created", null)
            betterShowDialog(302, R.string.note_not_found_helpful)
        }
    }

    internal inner class ProgressChromeClient constructor() : WebChromeClient() {
		override fun onProgressChanged(view: WebView, progress: Int) {

			if (!isAttachedToActivity()) {
			    return
            }

			// see if we can initialize the checkboxes if the view is editable and is at least 25% loaded
			if (progress > 25) {
                // Holding pageLock keeps the exit flag and the cursor read consistent with code
                // that tears the page down under the same lock.
                synchronized(pageLock) {
                    if (!mbIsExited && isEditable && TextUtils.isEmpty(noteCursor.getContentClass(0))) {
                        webView!!.loadUrl("javascript:initCheckBoxBlocks();")
                    }
                }
			}
			super.onProgressChanged(view, progress)
		}
	}

    private val noteDecryptor = JSNoteDecryptor()
    protected val checkBoxBlockInterface = JSCheckBoxBlockInterface()

    protected var keywordSearchInfo: JSKeywordSearchInfo? = null

    @Volatile
    protected var isJsReady: Boolean = false

    private var fullScreen = false

    protected fun isLoadingViewVisible(): Boolean {
        return !(loadingView == null || loadingView!!.visibility != View.VISIBLE)
    }

    override fun registerIntentActions(filter: IntentFilter) {
		filter.addAction("com.obnevio.action.CONTENT_DONE")
		filter.addAction("com.obnevio.action.CHUNK_DONE")
		filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
		filter.addAction("com.obnevio.action.NOTE_UPLOADED")
		filter.addAction("com.obnevio.action.REMINDER_UPDATED")
		filter.addAction("com.obnevio.action.CORRUPTION_CLEARED")
		filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
		filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
		filter.addAction("com.obnevio.action.ACTION_RESOURCE_UPDATED")
		filter.addAction("com.obnevio.action.SYNC_DONE")
	}

    protected fun reloadNote3() {
		updateWindowFocus(true)
		isContentLoaded = false
		actionsEnabled = false

		refreshToolbar()

		// A cleanup task still running from an earlier load is cancelled so its onPostExecute
		// cannot load the old note over this one.
		if (cleanupTask != null) {
		    cleanupTask!!.cancel(true)
        }

		// The check passes false here, so the hash is only compared and kept; the page is blanked
		// only when the content differs, so an unchanged note does not flash empty.
		if (webView != null && !contentHash.checkContentUnchanged(false)) {
            webView!!.clearView()
            webView!!.loadUrl("about:blank")
        }
		if (webView != null) {
            webView!!.visibility = View.GONE
        }
		if (bizCardView != null) {
			bizCardView?.visibility =View.GONE
			if (bizCardView is CardscanBizCardView) {
				(bizCardView?.parent as View).visibility =View.GONE
			}
		}

		cleanupTask = object : AsyncTask<Void, Void, Void>() {
			// On cancel the window focus taken at the start of the reload is handed back, since
			// onPostExecute will not run.
			override fun onCancelled() {
				super.onCancelled()
				updateWindowFocus(false)
			}

			override fun doInBackground(vararg params: Void?): Void? {
                if (isCancelled) {
                    return null
                }

                clearThumbAnimation()
				try {
                    if (isLinked && !linkedNotebookLoaded) {
                        linkedNotebookLoaded = account.linkedNotebooks().isLinkedNotebookLoaded(linkedNotebookGuid)
                    }

                    refreshSyvoTro()
                    LOG.debug("lock: note is lockable: " + syvoTro.lockable + " (guid:" + getNoteGuid() + ", isLinked:" + isLinked + ")", null)

                    updateLockState()
				} catch (t: Throwable) {
					LOG.error("lock:", t)
				}

				cancelDownloads()
				if (!checkboxesReady) {
					val info = account.getInfo()
					val debugLogging = NoteListFragment.DEBUG_LOGGING
					if (info != null) {
						val windowCount = info.getWindowCount()
						if (windowCount <= 1) {
							val totalCount = info.getUpdateCount() + windowCount
						}
					}
					checkboxesReady = true
				}

				scanResources(noteCursor.getContentHash(0), noteCursor.getContentClass(0), getNoteGuid(), linkedNotebookGuid)
				// need to show an error to user here if download is larger than 100 MB
				if (hasUncachedResource && fileSize > 100 * 1024 * 1024) {
					showDialog(321)
					cancel(true)
				}
				val contentClass = noteCursor.getContentClassParsed(0)
				account.getInfo().updateUsage()
				isEditable = contentClass.isEditable()
				return null
			}

			override fun onPostExecute(result: Void?) {
				val logLabel = "onPostExecute mbIsExited="
				LOG.info(logLabel + mbIsExited, null)
				// The task can finish after the fragment has left its activity; touching views or
				// dialogs then would fail, so nothing is done.
				if (!isAttachedToActivity()) {
					LOG.debug("onPostExecute() - return because mbIsExited=true", null)
					return
				}
				clearSelection()
				if (isCancelled) {
					LOG.debug("loadNote task was cancelled.", null)
					return
				}
				// A lifecycle state below 2 means the fragment is not far enough along to host the
				// WebView; the load is dropped rather than queued.
				if (lifecycleState < 2) {
				    return
                }
				// we're in the middle of clearing the view, don't try
				if (noteCursor == null || noteCursor.isClosed()) {
				    return
                }
				LOG.info(" title =" + noteCursor.getTitle(0) + " noteOverride=" + false, null)
				if (lifecycleState >= 2) {
					try {
						loadWebView3()
					} catch (e: Exception) {
						LOG.error("Error initializing WebView", e)
						betterShowDialog(302, R.string.webview_not_available)
					}
				}
				refreshToolbar()
			}
		}

		// Any pending attachment-edit load is dropped because it belongs to the note being
		// replaced.
		if(editTask != null) {
			editTask!!.cancel(true)
			editTask = null
		}
		linkedNoteGuids = account.notes().getLinkedNoteGuids(getNoteGuid(), isLinked)

		cleanupTask!!.execute()
	}

    /**
     * Show the fragment_note in screen
     */
    protected fun loadWebView3() {
	    if (contentClass == ContentClass.BIZ_CARD) {
		    // a bizcard
		    if (bizCardView == null) {
		        val layout = overlayContainer.findViewById<ScrollView>(R.id.bizcard_view_container)
                val bcv = CardscanBizCardView(mActivity)
		        bcv.setContainingFragment(this)
		        bcv.setId(R.id.web_view)
		        bcv.setViewingMode(true)
		        bcv.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			        FrameLayout.LayoutParams.MATCH_PARENT)
		        layout.addView(bcv)
		        bizCardView = bcv
		        // Only runs when the card view is first built; on later loads the existing view
		        // keeps the linked notebook it was given then.
		        updateLinkedNotebook(linkedNotebookGuid)
            }
		    GenericAsyncTask(BizCardNoteLoadTask(this)).start(null)
	    } else {
            try {
                val view = mActivity.findViewById<ViewGroup>(R.id.root_new)
                if (view != null) {
                    val parent = view.parent as View?
		            if (parent != null) parent.visibility = View.VISIBLE
                }

                if (webView != null) {
                    (webView!!.parent as ViewGroup).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                LOG.error("showWebView()::error", e)
            }

		    LOG.debug("loadWebView()", null)
		    // Passing true lets the stored hash decide; if the note content is unchanged the
		    // WebView keeps its page and only the content view is shown again, skipping the copy
		    // task.
		    if (contentHash.checkContentUnchanged(true)) { // Check to see if we can avoid loading content
			    LOG.debug("same content, already loaded", null)
			    updateWindowFocus(false)
			    showContentView()
		    } else { // First cancel/purge outstanding work in the copyTask/webview
			    // An earlier copy task is cancelled before a new one starts so two loads never
			    // write into the same WebView.
			    if (copyTask != null) {
			        copyTask!!.cancel(true)
                }

			    isPaused = false
			    actionsEnabled = false
				var wv = webView
			    // The WebView is built and wired only once; later loads reuse it, stopping and
			    // clearing the old page instead.
			    if(wv == null) {
				    wv = EvernoteWebView(mActivity)
					webView = wv
				    wv.setId(R.id.web_view)

				    // removes the annoying white bar at the right along the entire height of the screen
				    wv.setHorizontalScrollBarEnabled(false)
				    wv.setVerticalScrollBarEnabled(false)
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						wv.setForceDarkAllowed(true)
					}
				    val container = overlayContainer.findViewById<ViewGroup>(R.id.web_view_container)
				    container.addView(wv, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

				    // if we are on a tablet, we need to space the webview a bit from the boundaries because it is ugly otherwise
				    if (DisplayUtil.isTablet2()) {
					    val containerParams: RelativeLayout.LayoutParams = container.layoutParams as RelativeLayout.LayoutParams
					    // The 30-pixel margins apply on tablets only and set left and right; top
					    // and bottom stay 0.
					    containerParams.setMargins(30, 0, 30, 0)
				    }
				    keywordSearchInfo = JSKeywordSearchInfo(account, mActivity.contentResolver)

				    // All bridges are added before the first page load; each name is the global
				    // object the note page scripts call.
				    wv.addJavascriptInterface(noteDecryptor, "NoteDecryptor")
				    wv.addJavascriptInterface(checkBoxBlockInterface, "CheckBoxBlockInterface")
				    wv.addJavascriptInterface(keywordSearchInfo, "KeywordSearchInfo")
				    wv.addJavascriptInterface(mediaClickListener, "MediaClickListener")
				    wv.addJavascriptInterface(JSNotePaddingInterface(), "NotePadding")
				    wv.addJavascriptInterface(JSSDKVersionInterface(), "SDKVersion")
				    wv.addJavascriptInterface(JSBridge(), "JSBridge")
				    wv.addJavascriptInterface(ClipperJSInterface(), "Clipper")
				    val webSettings = wv.settings
				    webSettings.javaScriptEnabled = true
				    webSettings.loadsImagesAutomatically = true
				    webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
				    webSettings.blockNetworkImage = false
				    webSettings.builtInZoomControls = false
				    webSettings.setSupportZoom(true)
				    webSettings.pluginState = WebSettings.PluginState.OFF
				    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
				    webSettings.domStorageEnabled = true
				    webSettings.setAppCachePath(context!!.applicationContext.cacheDir.absolutePath)
				    webSettings.setAppCacheEnabled(true)
				    val scale = mActivity.resources.configuration.fontScale
				    // The default font size is scaled by the system font scale but never goes
				    // below 16; with default size 16 and scale 1.3 the result is 21.
				    val defaultTextSize = Math.max(16, Math.round(webSettings.defaultFontSize * scale))
				    webSettings.setDefaultFontSize(defaultTextSize)
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						webSettings.setForceDark(if (ThemeUtils.isDarkMode()) {
							WebSettings.FORCE_DARK_ON
						} else {
							WebSettings.FORCE_DARK_AUTO
						})
					}
				    wv.setDrawingCacheEnabled(true)
				    wv.setWebViewClient(NoteWebViewClient())
				    wv.setWebChromeClient(ProgressChromeClient())
					// The gesture detector is created together with the WebView because the touch
					// listener dereferences it on every event.
					gestureDetector = GestureDetector(mActivity, gestureListener)
					wv.setOnTouchListener(touchListener)
				    wv.setOnScrollListener(this)
			    } else {
				    wv.stopLoading()
				    wv.clearView()
			    }
			    // Cleared for each new load so the copy task can see the view is live again.
			    isDestroyed = false
			    val newCopyTask = LoadWebTask(this).also {
					copyTask = it
				}
			    if(editTask != null) {
				    editTask!!.cancel(true)
				    editTask = null
			    }
				val baseUri = if (isLinked) {
					ProviderContract.LinkedNotesUris.LINKED_NOTES_URI.buildUpon()
				} else {
					ProviderContract.NoteUris.NOTES_URI.buildUpon()
				}
                // Linked and personal notes come from different provider roots; the note guid is
                // appended as an already-encoded path segment.
                val uri = baseUri.appendEncodedPath(getNoteGuid()).build()

			    LOG.info("loadWebView()::Base uri=$uri", null)
			    newCopyTask.execute(uri)
			    isContentLoaded = true
		    }
	    }
	}
}
