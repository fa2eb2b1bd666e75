package com.evernote.ui.note

import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.CheckResult
import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import anim.AnimationListener
import app.broadcast.isLandscape
import app.composer.ComposerUtils
import app.config2.ConfigManager
import app.contract.ResultCallback
import app.debuglog.ActivityLog
import app.quatelin.NoteLoader
import app.quatelin.QuateLinRepository
import app.space.ClipboardUtils
import app.space.LinkUtils
import app.summary.SummaryCallback
import app.summary.SummaryClient
import app.support.DragDropHelper
import app.support.DragListener
import app.syvotro.SyncResult
import app.syvotro.SyvoTroManager
import app.tracking.TrackingParamKey
import app.velvitra.VelviTraNoteStore
import app.auth.ServiceLevel
import com.obnevio.rxbus.RxBus as EventBus
import callback.ResultConsumer
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.room.types.ItemType
import com.evernote.asynctask.DeleteNotesAsyncTask
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.asynctask.NoteLinkAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.audio.AudioController
import com.evernote.audio.AudioPlayerUI
import com.evernote.cardscan.CardscanNoteFragment
import com.evernote.client.BaseAccount as Account
import com.evernote.client.AccountComponent
import com.evernote.client.BaseAccount
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.client.LinkedNotebookInfo
import com.evernote.client.MessageSyncService
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipDraftThread
import com.evernote.clipper.ClipTask
import com.evernote.clipper.UrlClip
import com.evernote.clipper.WebClipUtils
import com.evernote.crypto.DecryptionRequest
import com.evernote.database.dao.DimensionUtil
import com.evernote.database.type.Resource
import com.evernote.help.DebounceTimer
import com.evernote.help.DelayedFlag
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.FindInPage
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.AttachmentCe
import com.evernote.note.composer.richtext.script.CeCommandDialog
import com.evernote.note.composer.richtext.script.RightDrawerCeMenuActivity
import com.evernote.note.composer.richtext.script.TabletRightDrawerCeMenuActivity
import com.evernote.publicinterface.ProviderContract
import com.evernote.sharing.qzone.QzoneHost
import com.evernote.sharing.qzone.QzoneMarker
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.ui.EvernoteFragmentActivity
import files.FileUriProvider
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NoteHeaderView
import com.evernote.ui.NotebookPickerActivity
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.helper.AttachmentExportAdapter
import com.evernote.ui.helper.AttachmentUriHelper
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import com.evernote.ui.note.bean.RecoveryNoteRequest
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.note.noteversion.HistoryListActivity
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.util.ActivityUtil
import com.evernote.util.AppComponents
import com.evernote.util.CrashReporter
import com.evernote.util.DisplayUtil
import com.evernote.util.DialogHelper
import com.evernote.util.FeatureFlags
import com.evernote.util.KeyboardUtils
import com.evernote.util.MenuUtil
import com.evernote.util.MimeUtils
import com.evernote.util.UpdateGuidLocks
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.evernote.util.NullSafeStrings
import com.evernote.util.ThreadUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.google.gson.Gson
import com.obnevio.c2t.C2tUtils
import com.obnevio.c2t.ExportManager
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.obnevio.everscan.bean.RealTimeEvent
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.evertask.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.note.composer.richtext.ce.event.ConvertRteResult
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.utils.ObneVioPrefs
import com.obnevio.utils.PdfNoteCreator
import com.obnevio.utils.WebViewPrinter
import com.obnevio.velvitra.bean.VelviTraFinishRxBean
import com.obnevio.velvitra.dbhelperwrapper.VelviTraRepository
import com.obnevio.velvitra.request.SpaceNoteService
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import config.RemoteConfig
import content.ContentClass
import crypt.CryptTextProcessor
import display.DisplayException
import httpclient.HttpClient
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Callable
import locks.LockState
import logging.Logger2
import logging.Logger2 as LogPrinter
import logging.Logger2 as Logger
import messages.Attachment2
import messages.AttachmentType
import navigation.ActivityIntents
import note.editing.DraftSource
import notes.POfflineNoteAdapter
import org.json.JSONArray
import org.json.JSONObject
import paywall.PayWallDiscountUtils
import repository.DefaultNoteLoader
import results.AsyncResult
import save.SaveResult
import services.ServiceLocator
import nl.ShareDispatcher
import snote.SNoteConstants
import space.SpaceRole
import limits.SpaceRoleFlags
import spaces.SpaceRepository
import text.StringBuilderHelper as StringHelper
import summary.TextCallback
import template.TemplateInfo
import app.editor2.EditorType as TemplateGalleryEditorType
import theme.ThemeUtils
import upsell.UpsellDialogs
import app.velvitra.VelviTraStore
import app.velvitra.VelviTraNoteStore as VelviTraNoteHelper
import versionhistory.NoteVersionUpgradeDialog

/**
 * Implements StretchScrollView.StretchListener so that scrolling the note reaches
 * onStretchScrolled, and QzoneHost so the share flow can call shareToQzone; several methods check
 * with is for SuperNoteFragment, VersionDetailFragment or CardscanNoteFragment to change their
 * behaviour for those screens.
 */
open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.StretchListener, QzoneHost {

    /**
     * Content block that fadeOutRunnable fades and mScrollStateListener then hides; both unwrap it
     * with !!, so it must be assigned before either of them runs.
     */
    var m_NoneContentLayout: View? = null

    var mReadOnlyTagsGroup: View? = null

    var mOverlayView: View? = null

    protected var mLock: FindInNoteControl? = null

    private var mLoc: QzoneMarker? = null

    private var mAudioController: AudioController? = null

    private var mContentTags: Runnable? = null

    protected var mEditSkittleView: EditSkittle? = null

    private var mReadyToSaveControl: SkittleController? = null

    private var mSaveCloseHint: ViewTreeObserver.OnGlobalLayoutListener? = null

    protected var mTagContainer: ViewGroup? = null

    private var mTagsNetworkReceiver: ConnectivityReceiver? = null

    protected var mbEditorFragmentOpenBecauseOfTrcKeyboard: Boolean = false

    protected var progress: ProgressDialog? = null

    private var m_LockMenu: MenuItem? = null

    private var mNoAccessDialog: AlertDialog? = null

    protected var mSharedNoteDetemineAndReject: Boolean = false

    var mSyvoTroReceiver = CryptTextProcessor()

    private var mIsUserEditing: Boolean = false

    private var mMergeConflictState: Boolean = false

    private var isStartingForRecentlyEditedNote: Boolean = false

    /**
     * Holds a Boolean that onExpired sets back to false once the 3000 ms delay has run out.
     */
    private var m_debounceWorker: DelayedFlag<Boolean> = object : DelayedFlag<Boolean>(3000L, null) {
        @Synchronized
        override fun onExpired() {
            setValue(false)
        }
    }

    private var m_EverInEditorMode = false

    private var m_EverInURLPreview: Boolean = false

    private var m_EverInDrawerExpn: Boolean = false

    private var m_EverInLockReceive = false

    /**
     * Read only through isExpired in getMaterialMenuIcon: while its 1000 ms window is running, the
     * not-in-view-mode case does not switch the menu icon to CHECK.
     */
    private var mDebounceTimer = DebounceTimer(1000L)

    /**
     * requestNoteLoad casts this to DefaultNoteLoader, so assigning any other NoteLoader here
     * makes that call throw ClassCastException.
     */
    protected var mNoteLoader: NoteLoader = DefaultNoteLoader()

    protected var m_EverToolBarInvoked: Boolean = false

    protected var m_AlbumInFullScreen: Boolean = false

    protected var mNclWasEditable: Boolean = false

    /**
     * Runs the auto-save: scheduleAutoSave posts it with a 300000 ms (five minute) delay, and
     * cancelDelayedSave and handlePause remove it. It does nothing once the activity has exited or
     * in ink mode, and it saves only when the menu icon shows CHECK (the editing state) and
     * hasUnsavedChanges() is true; performAutoSave(false) stores without syncing.
     */
    private var getNetworkTagsRunnable = Runnable {
        val activity = mActivity
        if (activity != null && !(activity as EvernoteFragmentActivity).isExited && !inInkMode) {
            LOG.debug("AUTO SAVE RUNNABLE STARTING ", null)
            // mAutoSaveFlag is set before the unsaved-changes check, so it marks every pass made
            // in the editing state, even one that finds nothing to save; the flag clears itself
            // after 3 s.
            if (getMenuIconState() == MaterialMenuDrawable.IconState.CHECK) {
                mAutoSaveFlag.setValue(true)
                if (hasUnsavedChanges()) {
                    ActivityLog.logEvent("AUTO SAVE IN PROGRESS")
                    LOG.debug("AUTO SAVE IN PROGRESS", null)
                    performAutoSave(false)
                }
            }

            ActivityLog.logEvent("AUTO SAVE DONE")
            LOG.debug("AUTO SAVE DONE", null)
        }
    }

    /**
     * When the fade-out of m_NoneContentLayout ends, the layout becomes INVISIBLE (keeping its
     * space) and mTagContainer slides by the layout's height over 200 ms; when that slide ends the
     * container's translation goes back to 0 and the layout becomes GONE. Example: a 48 px layout
     * moves the tags by 48 px, then the layout is removed and the translation returns to 0.
     */
    protected val mScrollStateListener: AnimationListener = object : AnimationListener() {
        override fun onEnd(animation: Animation) {
            m_NoneContentLayout!!.visibility = View.INVISIBLE
            if (mTagContainer != null) {
                mTagContainer!!.animate().setDuration(200)
                    .translationY(m_NoneContentLayout!!.height.toFloat())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animator: Animator) {
                            mTagContainer!!.translationY = 0f
                            m_NoneContentLayout!!.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animator: Animator) {}
                        override fun onAnimationRepeat(animator: Animator) {}
                        override fun onAnimationStart(animator: Animator) {}
                    }).start()
            }
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }

    /**
     * Posted by setContentVisible after the undo/redo timeout; it starts the slow fade only while
     * the layout is still VISIBLE, so a post that arrives after the layout was hidden does
     * nothing.
     */
    private val fadeOutRunnable = Runnable {
        if (m_NoneContentLayout!!.visibility == View.VISIBLE) {
            val a = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out_slow)
            a.setAnimationListener(mScrollStateListener)
            m_NoneContentLayout!!.startAnimation(a)
        }
    }

    /**
     * Hides the editor bar once no vertical scroll animation is running; while one is running this
     * pass does nothing and the runnable does not post itself again.
     */
    protected val doAnimtionForEditorIfConditionIsSupported: Runnable = object : Runnable {
        override fun run() {
            if (!isVerticalScrollAnimRunning()) {
                mHandler.removeCallbacks(this)
                animateEditorBar(false)
            }
        }
    }

    // Attaches every dropped item that carries a URI.
    private val webViewShortEventListener = object : DragListener {
        override fun onDropEvent(items: List<DragDropHelper.ClipItem>): Boolean {
            LOG.debug("mDragListener.onDropEvent():: $items", null)
            var handled = false
            for (i in items) {
                if (i.uri != null) {
                    LOG.debug("mDragListener.onDropEvent():: URI found! attempting to attach ${i.uri}", null)
                    // An item without text is titled with System.currentTimeMillis() as a string,
                    // so every untitled drop gets a numeric title.
                    val title = if (i.text != null) i.text.toString() else System.currentTimeMillis().toString()
                    // handled is overwritten for each item that carries a URI, so the value
                    // returned and tracked is that of the last such item.
                    handled = handleDragAndDropUri3(i.mimeType, title, i.uri!!)
                } else {
                    LOG.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.", null)
                }
            }
            LOG.debug("mDragListener.onDropEvent():: returning $handled", null)
            if (handled) {
                EventTracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
            }
            return handled
        }
    }

    // Handles drops on the edit box; only works while the rich text is not a complex one.
    private val longEventListener = object : DragListener {
        override fun onDropEvent(items: List<DragDropHelper.ClipItem>): Boolean {
            LOG.debug("mEditBoxDragListener.onDropEvent():: $items", null)

            var needsRefreshUI = false

            // Drops are refused while the composer is the Uno editor (mIsSimpleRichText is false
            // then, and true when there is no composer); the caller gets false and nothing is
            // attached.
            if (!mIsSimpleRichText) {
                LOG.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.", null)
                return false
            }
            var text: String? = null
            val mimeTypes = ArrayList<String>()
            val uris = ArrayList<Uri>()

            // collect text and uris
            for (i in items) {
                // Text made only of whitespace counts as no text, so such an item falls through to
                // its URI; when several items carry text, the last one wins.
                val bundledText = i.text
                if (bundledText != null && bundledText.toString().trim { it <= ' ' }.isNotEmpty()) {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: found text", null)
                    text = i.text.toString()
                } else {
                    if (i.uri != null) {
                        LOG.debug("mEditBoxDragListener.onDropEvent():: found URI.", null)
                        mimeTypes.add(i.mimeType)
                        uris.add(i.uri)
                    }
                }
            }

            // after text and uris are collected, we attach text if it's not null
            // otherwise, handle uris.
            if (null != text) {
                needsRefreshUI = (composer as RichTextComposerCe).attachTextToNote(text)
                LOG.debug("mEditBoxDragListener.onDropEvent():: attaching text", null)
            } else {
                if (!uris.isEmpty()) {
                    // mimeTypes and uris are appended together, so index i names the same dropped
                    // item in both lists; each attachment is titled "attachment" and the result of
                    // the last one decides the return value.
                    for (i in uris.indices) {
                        needsRefreshUI = handleDragAndDropUri3(mimeTypes[i], "attachment", uris[i])
                        LOG.debug("mEditBoxDragListener.onDropEvent():: attaching uri", null)
                    }
                } else {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: nothing to attach", null)
                }
            }

            if (needsRefreshUI) {
                EventTracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
            }
            LOG.debug("mEditBoxDragListener.onDropEvent():: returning $needsRefreshUI", null)
            return needsRefreshUI
        }
    }

    /** The editor callbacks of the rich-text screen (the defaults of NewNoteFragment). */
    protected var attachmentCallback: AttachmentCallback? = null

    /**
     * The handler runs on the main looper and hands every message to handleMessage, so messages
     * 101 and 102 are handled on the UI thread whichever thread sent them; it is set here, before
     * any lifecycle method can post.
     */
    init {
        attachmentCallback = AttachmentListener(this)
        mHandler = android.os.Handler(android.os.Looper.getMainLooper()) { handleMessage(it) }
    }

    /**
     * Takes the guid of the cursor's first row (index 0) as the current note and redraws; the
     * options menu is invalidated even when there is no helper.
     */
    private fun refreshNoteFromHelper() {
        val helper = noteHelper
        if (helper != null) {
            mCurrentNote = helper.getGuid(0)
            refreshNoteViews()
        }
        mActivity.invalidateOptionsMenu()
    }

    /**
     * Sets isUserEditing, then redraws the editing UI on the main thread, posting to mHandler when
     * called from another thread. Unless selectAll is true, a tablet main activity re-selects its
     * active fragment and the toolbar is set up again; the posted variant skips that when the
     * fragment has exited. With updateTitleControl true, refreshEditingState is skipped, which
     * onCreateView uses while restoring saved state.
     */
    private fun setIsUserEditing(canEdit: Boolean, updateTitleControl: Boolean, selectAll: Boolean) {
        isUserEditing = canEdit
        LOG.debug("setIsUserEditing(): $canEdit/$updateTitleControl/$selectAll", null)
        if (richTextToolbar != null) {
            if ((android.os.Looper.myLooper() == android.os.Looper.getMainLooper())) {
                updateEditingUi()
            } else {
                mHandler.post { updateEditingUi() }
            }
        }

        if (!selectAll && mActivity is TabletMainActivity) {
            if ((android.os.Looper.myLooper() == android.os.Looper.getMainLooper())) {
                (mActivity as TabletMainActivity).setActiveFragment((mActivity as TabletMainActivity).getActiveFragment())
                setupToolbar(toolbar)
            } else {
                mHandler.post {
                    if (mbIsExited) return@post
                    (mActivity as TabletMainActivity).setActiveFragment((mActivity as TabletMainActivity).getActiveFragment())
                    setupToolbar(toolbar)
                }
            }
        }

        if (!updateTitleControl) {
            refreshEditingState()
        }
    }

    /**
     * One listener serves both the composer and the title field: the search key or Ctrl+F toggles
     * find-in-note and consumes the key, every other key is passed on.
     */
    private fun setupKeyListeners() {
        val listener = View.OnKeyListener { _, keyCode, event ->
            if (isSearchShortcut(keyCode, event)) {
                toggleFindInNote()
                return@OnKeyListener true
            }
            return@OnKeyListener false
        }
        composer.setOnKeyListener(listener)
        titleView.setOnKeyListener(listener)
    }

    /**
     * Posts ShowMessageRunnable to the UI thread; without an activity nothing is shown.
     */
    private fun showMessageOnUiThread(resId: Int) {
        val activity = mActivity
        if (activity != null) {
            (activity as EvernoteFragmentActivity).runOnUiThread(ShowMessageRunnable(this, resId))
        }
    }

    /**
     * The dialog is built once and kept in mNoAccessDialog, so later calls reuse it and only show
     * it again when it is not already on screen.
     */
    private fun showNoAccessDialog() {
        if (mNoAccessDialog == null) {
            val builder = AlertDialog.Builder(context)
            builder.setPositiveButton(R.string.space_ok
            ) { dialog, _ ->
                dialog.dismiss()
                // Confirming posts VelviTraFinishRxBean and finishes the host activity if there is
                // one.
                EventBus.getInstance().post(VelviTraFinishRxBean())
                if (this@CeNoteFragment.getHostActivity() != null) {
                    this@CeNoteFragment.getHostActivity().finish()
                }
            }
            builder.setTitle(R.string.space_no_access)
            builder.setMessage(R.string.space_no_permission_or_deleted)
            mNoAccessDialog = builder.create()
        }
        //display alert dialog
        if (!mNoAccessDialog!!.isShowing) {
            mNoAccessDialog!!.show()
        }
    }

    /**
     * The check runs on a new thread because isNewerVersionDownloaded reads stored note data. With
     * force the note is always refreshed; otherwise only when the stored update count is newer
     * than the shown one and the composer holds no unsaved edits. Example: shown USN 10, stored
     * 12, no edits → message 101 is sent; with unsaved edits nothing happens. The refresh itself
     * runs in handleMessage on the main thread.
     */
    private fun asyncRefreshNote(reason: String, force: Boolean) {
        LOG.debug("asyncRefreshNote(): request to refresh note because of: $reason", null)
        Thread {
            if (force || isNewerVersionDownloaded() && !hasPendingEdits()) {
                if (!force) {
                    LOG.debug("Newer version downloaded, refreshing note", null)
                }
                mHandler.sendEmptyMessage(101)
            }
        }.start()
    }

    /**
     * Tracks the click and opens PreviewNoteWebActivity for the current note guid.
     */
    fun publishToDiscover() {
        EventTracker.trackEventWithExtras("discover", "click_publish", "", null)
        val intent = PreviewNoteWebActivity.createIntent(context, noteGuid)
        startActivity(intent)
    }

    // Show dialog if the note being viewed is being edited.
    // We allow the user to break the lock if they really want to.
    private fun createNoteInUseDialog(which: Int): Dialog {
        // Builds a non-cancelable dialog in one of three forms: for a shared note or a
        // SuperNoteFragment, a single button that leaves the note; for id 3428, a single OK that
        // takes the lock over and enters edit mode; for any other id, an edit-now button that does
        // the same and a cancel button that leaves the note. Failures while leaving are only
        // logged.
        LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog", null)
        val builder = AlertDialog.Builder(mActivity)
            .setTitle(R.string.note_in_use)
            .setMessage(R.string.dlg_show_lock_desc_user).setCancelable(false)
        if (!TextUtils.isEmpty(mSharedNoteGuid) || this is SuperNoteFragment) {
            builder.setPositiveButton(R.string.scheme_dialog_ok) { _, _ ->
                try {
                    exitNote()
                } catch (th: Throwable) {
                    LOG.error(th, th)
                }
            }
        } else if (which == 3428) {
            // Ask user if they just want to continue
            builder.setPositiveButton(R.string.ok) { _, _ ->
                EventTracker.trackEvent("note", "note_action", "edit_anyway", 0L)
                // The dialog is removed first, then overrideSyvoTro asks for the lock and
                // enterEditMode sets inEditMode before starting to edit.
                betterRemoveDialog(which)
                overrideSyvoTro()
                enterEditMode(false)
            }
        } else {
            // Ask user if they just want to continue
            builder.setNegativeButton(R.string.dlg_show_lock_action_now) { _, _ ->
                EventTracker.trackEvent("note", "note_action", "edit_anyway", 0L)
                betterRemoveDialog(which)
                overrideSyvoTro()
                enterEditMode(false)
            }.setPositiveButton(
                R.string.cancel
            ) { _, _ ->
                try {
                    exitNote()
                } catch (th: Throwable) {
                    LOG.error(th, th)
                }
            }
        }
        return builder.create()
    }

    /**
     * Pushes the current menu item states into the right-drawer menu, but only when that drawer is
     * the activity in front.
     */
    private fun updateRightDrawerMenu() {
        val activity = AppComponents.visibility().getCurrentActivity()
        if (activity is RightDrawerCeMenuActivity) {
            val activity2 = activity
            activity2.updateMenuItems(menuItemStates)
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. Broadcasts arriving after the fragment
     * was removed are ignored; a connectivity change redraws the edit skittle and invalidates the
     * options menu through updateNetworkState.
     */
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isAdded) return
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                val net = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = net.activeNetworkInfo
                updateNetworkState()
                if (networkInfo != null) {
                    networkInfo.isAvailable
                }
            }
        }
    }

    /**
     * Set while captureOverflowButton waits for a layout pass; while it is non-null a second call
     * does not add another listener.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var actionMenuItem: MenuItem? = null

    /**
     * Hooks the toolbar's overflow button so that a tap or long press opens the right-drawer menu.
     * The button is looked up by its content description on each global layout pass until one pass
     * succeeds; that pass clears layoutListener and removes the listener from the view tree.
     */
    private fun captureOverflowButton() {
        if (layoutListener != null) {
            return
        }
        val overflowDesc = mActivity!!.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description)
        val decorView = mActivity!!.window.decorView as ViewGroup
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val foundViews = ArrayList<View>()
                decorView.findViewsWithText(foundViews, overflowDesc,
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                if (!isAttachedToActivity()) return

                // Remove all ActionMenuItemViews
                val iterator = foundViews.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() is ActionMenuItemView) {
                        iterator.remove()
                    }
                }
                if (foundViews.isEmpty()) {
                    LOG20.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty", null)
                    return
                }
                // In the two main activities one remaining view means index 0 and two views mean
                // index 1; with three or more this pass gives up and waits for the next layout.
                var index = 0
                if (mActivity is TabletMainActivity || mActivity is MainActivity) {
                    if (foundViews.size == 1) {
                        index = 0
                    } else if (foundViews.size == 2) {
                        index = 1
                    } else {
                        return
                    }
                }
                val moreOverflowButton = foundViews[index]
                val context: Context = mActivity!!
                // On a tablet or large screen in landscape, MainActivity with a single overflow
                // view is left alone, as is a button whose direct parent is a Toolbar.
                if ((DisplayUtil.isTablet2()
                            || DisplayUtil.isLargeScreen()) && (context?.isLandscape() == true)
                    && mActivity is MainActivity && foundViews.size == 1
                ) {
                    return
                }
                if (moreOverflowButton.parent != null && moreOverflowButton.parent is Toolbar) {
                    return
                }
                // Only a button whose context is a theme wrapper is taken over; any other keeps
                // the listener installed, so a later layout pass tries again.
                if (moreOverflowButton.context is ContextThemeWrapper || moreOverflowButton.context is android.view.ContextThemeWrapper) {
                    moreOverflowButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            openRightDrawerMenu()
                        }
                    })
                    moreOverflowButton.setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(v: View): Boolean {
                            openRightDrawerMenu()
                            return true
                        }
                    })
                    layoutListener = null
                    val observer = decorView.viewTreeObserver
                    observer.removeOnGlobalLayoutListener(this)
                }
            }
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Guards ensureNoteLocked so super.onNoteShareClicked runs once; showRteConvertDialog sets it
     * back to false.
     */
    protected var isNoteLocked3 = false

    /**
     * Set when handleCustomSave is called while the menu icon is not CHECK; getReadOnlyMessage
     * then picks the text-size-over-limit message.
     */
    private var hasPendingSave = false

    /**
     * Set by openUri and switchToReadOnly; while true isReadOnlyMode reports true, and a
     * SAVE_NOTE_DONE for this note marks a refresh (isDragging) for the return from the link.
     */
    internal var brokerOpened = false

    /**
     * Also cancels the auto-save timer.
     */
    private fun cancelDelayedSave() {
        // Clearing delayedFlag lets the next scheduleAutoSave call post a new auto-save.
        mHandler.removeCallbacks(getNetworkTagsRunnable)
        delayedFlag.setValue(false)
    }

    /**
     * Created in onCreateView from the saved state; before that it is null, and every user here
     * returns early or skips when it is null.
     */
    protected var searchListener: FindInNoteControl? = null

    /**
     * isFinishing is the find-in-note flag: when find mode is on, the search item collapses; when
     * it is off, find mode opens and needsListenerAttach makes the search box take focus and the
     * keyboard once it is attached.
     */
    private fun toggleFindInNote() {

        if (searchListener == null) {
            return
        }
        if (this.isFinishing) {
            val i = searchListener!!.findMenuItem
            i?.collapseActionView()
        } else {
            searchListener!!.needsListenerAttach = true
            if (searchListener!!.findMenuItem != null) {
                searchListener!!.openFindMode(searchListener!!.findMenuItem!!)
            } else {
                LOG20.warn(
                    "No last known find in note item, cannot start find in note", null
                )
            }
        }
    }

    /**
     * Runs the base share flow at most once until showRteConvertDialog clears isNoteLocked3;
     * onConvertResult calls this after an automatic conversion.
     */
    private fun ensureNoteLocked() {
        if (!isNoteLocked3) {
            isNoteLocked3 = true
            super.onNoteShareClicked()
        }
    }

    /**
     * Prints the composer's web view to "<title>.pdf" in the app's files directory, using the
     * untitled-note text when the draft has no title, and offers the file through a share chooser.
     * dataStore must be set; the progress dialog can be cancelled, which does not stop the
     * printing. Example: title "Trip" gives files/Trip.pdf, shared under "Trip(PDF)".
     */
    private fun convertNoteToPdf() {
        val progressDialog = ProgressDialog(mActivity)
        progressDialog.setMessage(resources.getString(R.string.note_to_pdf_conversion))
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(true)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

        val dataStore = this.dataStore
        val title = dataStore!!.note.title ?: requireContext().getString(R.string.untitled_note)
        val outputDir = File(requireContext().filesDir, "$title.pdf")
        WebViewPrinter().printToFile(requireContext(), (this.composer as RichTextComposerCe).webView, outputDir, object : WebViewPrinter.PrintCallback {
            override fun onSuccess() {
                try {
                    progressDialog.dismiss()
                    shareFile(this@CeNoteFragment ,title + "(PDF)", outputDir)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            }

            override fun onFailure() {
                progressDialog.dismiss()
            }

        })
    }

    /**
     * In multi-window mode the window must be at least 336 dp wide, and a DisplayException counts
     * as too narrow; outside it NewNoteFragment's large-screen flag decides. Example: a 320 dp
     * split window gives false.
     */
    private val isSupportedOnDevice: Boolean get() {
        return if (ActivityUtil.isInMultiWindow(mActivity)) {
            try {
                DisplayUtils.getScreenWidthDp(mActivity) >= 336
            } catch (e: DisplayException) {
                false
            }
        } else NewNoteFragment.IS_LARGE_SCREEN
    }

    /**
     * Cast to QuateLinRepository for unpublishing and to NoteLoader in onResume, so a replacement
     * must be both.
     */
    protected var asyncExecutor: NoteLoader = QuateLinRepository()

    /**
     * An offline device gets the failure toast at once. Otherwise resolveShardId finds the shard
     * id first, then the note guid, that shard id and the notebook row's shard id go to
     * SummaryClient; a returned summary is handed to the composer and any failure shows the same
     * toast. A null guid or shard id is sent as an empty string.
     */
    internal fun generateSummary() {
        if (DisplayUtils.isOffline(mActivity)) {
            ToastUtils.showShortMessage(R.string.toast_generate_summary_failed)
            return
        }

        this.resolveShardId(object : TextCallback {
            override fun onResult(shardId: String?) {
                val notebookRow = account.notebookUtil.getNotebookRow(draftGuid)
                val notebookShardId = notebookRow?.shardId
                SummaryClient.generateSummary(this@CeNoteFragment.noteGuid ?: "",
                    shardId ?: "", notebookShardId, object : SummaryCallback {
                        override fun onSuccess(summary: String) {
                            (composer as RichTextComposerCe).requestSummary(summary)
                        }

                        override fun onFailure() {
                            ToastUtils.showShortMessage(R.string.toast_generate_summary_failed)
                        }
                    })
            }

            override fun onFailure(t: Throwable) {
                ToastUtils.showShortMessage(R.string.toast_generate_summary_failed)
                LOG20.error(t, null)
            }
        })
    }

    /**
     * Does nothing until updateMenuItem has captured the menu item and a draft exists. The item is
     * visible only when the account has the summary feature and is not invalidated, and it stays
     * disabled offline, in trash, when read-only or for another user's note. Otherwise the note
     * must come from a source on the remote list note_summary_source_support_list, or carry a
     * source URL, before the composer's character count is checked.
     */
    private fun updateSummaryMenuItem() {
        val menuItem = actionMenuItem ?: return
        val account: Account = AppComponents.accountManager().activeAccountOrDefault
        if (dataStore == null) {
            return
        }

        if (account.info.isSummaryFeatureEnabled && account.isNotInvalidated) {
            menuItem.isVisible = true
            if (DisplayUtils.isOffline(mActivity) || isDeleted || isReadOnly() || isOtherUsersNote) {
                menuItem.isEnabled = false
            } else {
                val metaInfo = dataStore?.note
                if (metaInfo != null) {
                    val noteSource: String? = metaInfo.source
                    val sourceUrl: String? = metaInfo.sourceUrl
                    val summaryClient = SummaryClient
                    val summarySupported =
                        if (!TextUtils.isEmpty(noteSource)) {
                            try {
                                val notesFor = ArrayList<String>()
                                // The default list applies when the remote value is missing; an
                                // unparsable value or an empty list counts as unsupported.
                                // Example: source "web.clip" is on the default list, while a note
                                // from a source not on it needs a source URL instead.
                                val config = ConfigManager.getInstance().getConfig(
                                    "note_summary_source_support_list",
                                    "[\"web.clip7\", \"web.clip\",\"widget.clip\"]"
                                )
                                val jsonArray = JSONArray(config)
                                if (jsonArray.length() > 0) {
                                    for (i in 0 until jsonArray.length()) {
                                        notesFor.add(jsonArray.getString(i))
                                    }
                                }
                                if (notesFor.isNotEmpty()) {
                                    notesFor.contains(noteSource)
                                } else {
                                    false
                                }
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                                false
                            }
                        } else {
                            false
                        }
                    if (summarySupported || !NullSafeStrings.isEmptyText(sourceUrl)) {
                        // note_summary_words_min (default 500) is compared with the composer's
                        // character count including spaces: with the default, 520 characters
                        // enable the item and refresh the drawer, 480 do not.
                        val minWordLimit = ConfigManager.getInstance().getConfig("note_summary_words_min",500)
                        (this.composer as RichTextComposerCe?)?.updateCount {
                            if ((composer as RichTextComposerCe).getCharsWithSpaces() >= minWordLimit) {
                                menuItem.isEnabled = true
                                refreshDrawer(this@CeNoteFragment)
                                return@updateCount
                            }
                        }
                    }
                }
                menuItem.isEnabled = false
            }
        } else {
            menuItem.isVisible = false
            menuItem.isEnabled = false
        }
        this.updateRightDrawerMenu()
    }

    /**
     * Picks the read-only text by the first reason that applies, in this order: restricted
     * notebook, another user's note, deleted note, version view, pending save, notebook not
     * synced, read-only space member. Non-editable content or ink gives the created-in-another-app
     * text. When no reason is found for editable content, an exception is reported and the
     * unknown-error text is returned.
     */
    @StringRes
    private fun getReadOnlyMessage(): Int {
        var readOnlyMessage: Int? = null
        val contentClass = editorContentClass
        account.info.isSummaryFeatureEnabled
        if (contentClass.isEditable && !containsInk) {
            readOnlyMessage =
                if (noteAuthorizer.isRestricted) {
                    R.string.note_readonly_ask_permission
                } else if (isOtherUsersNote) {
                    R.string.note_readonly_another_user
                } else if (isDeleted) {
                    R.string.note_editor_cannot_modify_deleted_file
                } else if (this is VersionDetailFragment) {
                    R.string.note_editor_cannot_modify_deleted_file
                } else if (hasPendingSave) {
                    R.string.note_editor_text_size_over_limit
                } else if (editRequested) {
                    R.string.notebook_not_synced_error
                } else if (getSpaceRole() == SpaceRole.MEMBER_READ.role) {
                    R.string.co_space_note_readonly_ask_permission
                } else {
                    CrashReporter.reportRuntimeException(IllegalStateException("The note can be edited"))
                    R.string.unknown_error
                }
        } else {
            readOnlyMessage = R.string.note_readonly_created_in_another_app
        }
        return readOnlyMessage!!
    }

    /**
     * When the note header has shareEnabled set, the shard id is read for the intent's space id
     * from VelviTraStore and an error becomes an empty id; otherwise an Attachment2 is filled from
     * the note helper on an io thread and its shard id reported. Results arrive on the main
     * thread. Without a draft or a header the failure toast shows and the callback is never
     * called.
     */
    private fun resolveShardId(callback: TextCallback) {
        if (dataStore != null) {
            val headerView: NoteHeaderView? = noteHeader
            if (headerView != null) {
                if (headerView.shareEnabled) {
                    val spaceId = this.velviTraId
                    VelviTraStore().getShardIdBySpaceId(spaceId).
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            onErrorReturnItem("").subscribe(Consumer { s ->
                                callback.onResult(s)
                            }, Consumer { t ->
                                callback.onFailure(t)
                            })
                } else {
                    // requireNonNull throws when the header is gone by the time the io thread
                    // runs; RxJava turns that into an error that reaches callback.onFailure.
                    val onSubscribe = SingleOnSubscribe<String> { emitter ->
                        val account = AppComponents.accountManager().activeAccountOrDefault
                        val header = this@CeNoteFragment.noteHeader
                        val noteGuid = this@CeNoteFragment.noteGuid
                        val username = this@CeNoteFragment.username
                        Objects.requireNonNull(header)
                        val attachment: Attachment2 = Attachment2()
                        attachment.setGuid(noteGuid)
                        attachment.setTitle(username)
                        attachment.setType(AttachmentType.NOTE)
                        account.noteHelper().fillAttachment(attachment, noteGuid)
                        emitter.onSuccess(attachment.shardId)
                    }

                    Single.create(onSubscribe).
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(Consumer { s ->
                                callback.onResult(s)
                            }, Consumer { t ->
                                callback.onFailure(t)
                            })
                }
                return
            }
        }
        ToastUtils.showShortMessage(R.string.toast_generate_summary_failed)
    }

    /**
     * Works only when the upload is for the note shown now; otherwise it returns an empty Maybe.
     * The callable runs on the main thread and checks the guid again: a new server guid makes the
     * note non-local, gives it that guid, a new cursor (swapped under cursorLock, the old one
     * released) and a fresh draft, and emits true; an unchanged guid emits false. If the shown
     * note changed in between, the callable returns null and the Maybe completes without a value.
     */
    @CheckResult
    @NonNull
    private fun checkUploadedGuid(oldGuid: String?, uploadedGuid: String?): Maybe<Boolean> {
        // The guid is compared again inside the callable because the note may have changed between
        // subscribing and running on the main thread.
        if (TextUtils.equals(oldGuid, noteGuid)) {
            val callable: Callable<Boolean?> = Callable<Boolean?> {
                var updated: Boolean? = null
                val editorGuid2: String? = noteGuid
                LOG20.debug("onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = " + uploadedGuid +
                        ", oldGuid = " + oldGuid + ", editorGuid = " + editorGuid2, null)
                if (TextUtils.equals(oldGuid, noteGuid)) {
                    if (!TextUtils.equals(uploadedGuid, oldGuid)) {
                        // Update to uploaded guid
                        setNoteLocalOnly(false)
                        onTitleChanged(uploadedGuid)
                        val oldCursor: NoteListCursor? = noteListCursor
                        // The cursor URI keeps the trash and new-note flags; only the guid
                        // changes.
                        val uri = ProviderContract.getNotesUri(isDeleted, newNote)
                        val newCursor = NoteListCursor.forUriPath(this@CeNoteFragment.account, uri, uploadedGuid)
                        synchronized(cursorLock) {
                            noteListCursor = newCursor
                        }
                        oldCursor?.releaseResources()
                        // The old draft is dropped before createDraft so the new one is built for
                        // the uploaded guid; if creation fails, draft stays null and dataStore is
                        // left as it was.
                        attachDraft(null)
                        draft = null
                        try {
                            createDraft(false)
                        } catch (e: Exception) {
                            LOG20.error("saveAndSync::Create draft object", e)
                        }
                        if (draft != null) {
                            dataStore = draft
                        }
                        updated = true
                    } else {
                        updated = false
                    }
                }
                updated
            }
            @Suppress("UNCHECKED_CAST")
            return Maybe.fromCallable(callable as Callable<Boolean>).subscribeOn(AndroidSchedulers.mainThread())
        } else {
            return Maybe.empty<Boolean>()
        }
    }

    /**
     * Shows save-as-template only when the fetched template info allows it, a template was saved
     * before, this note is not saved as one yet, is not new, no save or refused lock is in the way
     * and the composer allows it; every other case hides the item. A failing saved-check counts as
     * not saved.
     */
    private fun updateSaveAsTemplateItem(
        item: MenuItem,
        fetchedTemplateInfo: TemplateInfo?,
        hadSavedTemplateBefore: Boolean
    ) {
        val hasSaved: Boolean = try {
            account.templates.isSaved(noteGuidText)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if (fetchedTemplateInfo != null) {
            val isShared = isSharedTemplate.isShared
            val account: Account = this.account
            Log.d("create_template menu", "account type is:" + account.accountType + " and isSharedTemplate is:" + isShared)
            if ((account.isNotInvalidated || !account.isBusinessLoggedIn) && !hasSaved && !newNote && !isSavingOrLocked
                && composer!!.isCreateTemplateEnabled() && fetchedTemplateInfo.isAllowed && hadSavedTemplateBefore
            ) {
                item.isVisible = true
                item.setTitle(R.string.save_as_template)
                return
            }
        }
        item.isVisible = false
    }

    /**
     * Created on the first shareToQzone call; onCreateDialog casts it for id 3440, so it must
     * exist before that dialog is shown.
     */
    private var qzonePresenter: QzoneMarker? = null

    /**
     * Created in onCreateView; attachMedia plays audio through it only when isAudioSupported sees
     * it set.
     */
    private var audioPlayer: AudioController? = null

    /**
     * Conversion progress dialog, built once by showProgressDialog and closed by
     * dismissProgressDialog.
     */
    protected var progressDialog2: ProgressDialog? = null

    /**
     * 标记当前是否正在编辑（UI层面显示为可编辑）
     */
    private var isUserEditing: Boolean = false

    /**
     * Whether the composer is in edit mode, while isUserEditing tracks the UI side; saved as
     * CE_IN_EDIT_MODE and restored in onCreateView.
     */
    private var inEditMode: Boolean = false

    // Resets itself to false once the 3 second delay has passed.
    private var delayedFlag: DelayedFlag<Boolean> = object : DelayedFlag<Boolean>(3000L, null) {
        @Synchronized
        override fun onTimeout() {
            setValue(false)
        }
    }

    private var pendingConversion: Boolean = false

    /**
     * Lets openRightDrawerMenu open the drawer at most once per 1000 ms.
     */
    private var throttle: DebounceTimer = DebounceTimer(1000L)

    /**
     * Sets up save-as-template from the draft's resources. With check4Ink only ink counts: any
     * resource of the ink MIME type blocks saving, and no draft allows it. Without it, a draft
     * with no resources can be saved; otherwise it needs at least one template-supported MIME type
     * and no ink, e.g. a supported image and no ink → yes, ink only → no. Personal notes go to
     * updateTemplateMenuItem; business notes also need edit rights, a non-shared note,
     * team-template rights and the composer's consent. Without template support or a context the
     * item is left unchanged.
     */
    fun updateSaveAsTemplateMenu(item: MenuItem, check4Ink: Boolean) {
        if (account.supportsTemplates()) {
            if (context != null) {
                var canBeSaved = false
                val envHolder = ServiceLocator.instance.get(context!!, AccountComponent::class.java).templateAccess()
                if (check4Ink) {
                    val draftInfo: Draft? = dataStore
                    var hasInk = false
                    if (draftInfo != null) {
                        try {
                            val draftResources: List<DraftResource>? = draftInfo.getResources(false)
                            if (draftResources != null && draftResources.size != 0) {
                                val iterator = draftResources.iterator()
                                while (iterator.hasNext()) {
                                    if (TextUtils.equals(iterator.next().mMime, "application/vnd.evernote.ink")) {
                                        hasInk = true
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (!hasInk) {
                        canBeSaved = true
                    }
                } else {
                    val draftInfo: Draft? = dataStore
                    if (draftInfo != null) {
                        try {
                            val draftResources: List<DraftResource>? = draftInfo.getResources(false)
                            if (draftResources == null || draftResources.size == 0) {
                                canBeSaved = true
                            } else {
                                var hasSupportedMime = false
                                var hasInk = false
                                val iterator = draftResources.iterator()
                                while (iterator.hasNext()) {
                                    val next: Resource = iterator.next()
                                    if (TextUtils.equals(next.mMime, "application/vnd.evernote.ink")) {
                                        hasInk = true
                                    } else if (MimeUtils.isTemplateSupportedMime(next.mMime)) {
                                        hasSupportedMime = true
                                    }
                                }
                                canBeSaved = !hasInk && hasSupportedMime
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            canBeSaved = false
                        }
                    }
                }
                if (!isBusinessNote) {
                    updateTemplateMenuItem(item, canBeSaved)
                } else if (canModifyNote() && !isSharedNote() && composer.isCreateTemplateEnabled() && envHolder.canCreateTeamTemplate() && canBeSaved) {
                    item.setVisible(true)
                    item.setTitle(R.string.save_as_template_team)
                } else {
                    item.setVisible(false)
                }
            }
        }
    }

    /**
     * Exporting needs the c2t feature and a note outside the trash; a space note then needs the
     * OWNER role, any other note asks the current account, and an exception there means no.
     */
    private fun canShareNote(): Boolean {
        val c2tCapable: Boolean = C2tUtils.isC2tAllowed()
        if (!c2tCapable) {
            return false
        } else if (isInTrash()) {
            return false
        } else {
            if (noteMeta.isSpaceNote) {
                return getSpaceRole() == SpaceRole.OWNER.getRole()
            } else {
                try {
                    return AppComponents.accountManager().currentAccount.accountInfo.canShareNote(noteGuid)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
            }
        }
    }

    /**
     * After the base class stops editing, the toolbar, skittle and menu are redrawn.
     */
    override fun onEditingStopped(autoSave: Boolean) {
        super.onEditingStopped(autoSave)
        refreshView()
    }

    /**
     * Dispatches the first menu item with this id through onOptionsItemSelected, as if it had been
     * tapped; an unknown id does nothing. Used for the right-drawer result (request 118) and the
     * floating undo/redo buttons.
     */
    protected fun performMenuItemClick(menuId: Int) {
        val iterator: Iterator<MenuItem> = MenuUtil.getItems(optionsMenu).iterator()
        while (iterator.hasNext()) {
            val item: MenuItem = iterator.next()
            if (item.getItemId() == menuId) {
                onOptionsItemSelected(item)
                break
            }
        }
    }

    /**
     * A replacing save without a callback gets a DraftSaveCallback so its dialog and completion
     * follow the usual path; every other call passes its callback, or null, through unchanged.
     */
    override fun saveDraft(cancelled: Boolean, replaceExisting: Boolean, callback: Draft.SaveCallback?) {
        var draftSaveCallback: Draft.SaveCallback? = callback
        if (callback == null && replaceExisting) {
            draftSaveCallback = DraftSaveCallback()
        }

        super.saveDraft(cancelled, replaceExisting, draftSaveCallback)
    }

    /**
     * Opens the right-drawer menu with the current item states, at most once per 1000 ms and not
     * while the composer blocks interaction. Request code 118 brings the chosen item id back to
     * onActivityResult, which replays it through performMenuItemClick; tablets use their own
     * drawer activity.
     */
    protected fun openRightDrawerMenu() {
        if (!composer.isInteractionBlocked() && throttle.isReady()) {
            throttle.restart()
            val intent = Intent(appContext, if (DisplayUtil.isTablet()) TabletRightDrawerCeMenuActivity::class.java else RightDrawerCeMenuActivity::class.java).apply {
                this.putParcelableArrayListExtra("item_states", menuItemStates)
            }
            if (isAttachedToActivity()) {
                startActivityForResult(intent, 118)
            } else {
                LOG.warn("onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult", null)
            }
        }
    }

    /**
     * Id 3378 makes createNoteInUseDialog show the edit-now and cancel buttons, unless the note is
     * a shared one or a SuperNoteFragment.
     */
    override fun createNoteLockedDialog(): Dialog {
        return createNoteInUseDialog(3378)
    }

    /**
     * Deletes the files directly inside this note's ydoc folder and then forces a note reload on
     * the UI thread. Only the top level is cleared, since File.delete fails on a non-empty
     * subfolder. A missing folder or a null listing stops before the reload; any exception is
     * printed and swallowed.
     */
    protected fun clearRteCache() {
        try {
            val rteDir = File(account.fileHelper().getYdocPath(noteGuid, isLinkedNote, false))
            if (rteDir.exists() && rteDir.isDirectory) {
                val fileList: Array<File>? = rteDir.listFiles()
                if (fileList == null) {
                    return
                }
                for (removeFile in fileList) {
                    removeFile.delete()
                }

                mActivity.runOnUiThread(Runnable {
                    insertRteText(this, "Force refresh rte note.", true, false)
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * While find-in-note holds a search term, the toolbar title is left alone so the search field
     * stays in place.
     */
    override fun updateTitle() {
        if (!findInNoteActive || searchListener == null || searchListener!!.searchTerm == null) {
            super.updateTitle()
        }
    }

    override fun getDraftGuid(): String {
        return super.getDraftGuid()
    }

    /**
     * Check whether we are currently editing the note or not.
     */
    override fun isInEditMode(): Boolean {
        return inEditMode
    }

    /**
     * Redraws and posts the auto-save for five minutes later, unless a save is running or the
     * fragment is stopping. delayedFlag is then set, so calls within its 3 s window neither redraw
     * nor post again.
     */
    fun scheduleAutoSave() {
        if (delayedFlag.getValue() != true) {
            refreshView()
            if (!savingState.isActive() && !isStopping) {
                mHandler.postDelayed(getNetworkTagsRunnable, 300000L)
                delayedFlag.setValue(true)
            }
        }
    }

    /**
     * Adds resources the composer holds but has not stored yet, matched to existing attachments by
     * resource hash so none is listed twice. Each new one also becomes an export item of its URI
     * and length, the length narrowed to Int.
     */
    override fun collectAttachments(tempAttachments: ArrayList<Attachment>, items: ArrayList<AttachmentExportAdapter.ExportItem>) {
        super.collectAttachments(tempAttachments, items)
        val resources: List<DraftResource>? = (composer as RichTextComposerCe).getUnsavedResources()
        if (resources != null) {
            for (resource in resources) {
                var found = false
                val iterator = tempAttachments.iterator()
                while (iterator.hasNext()) {
                    if (Arrays.equals(iterator.next().mResourceHash, resource.mResourceHash)) {
                        found = true
                        break
                    }
                }

                if (!found) {
                    LOG.debug("adding unsaved attachment to list: " + resource.getUri() + " of size " + resource.mLength, null)
                    tempAttachments.add(resource as AttachmentCe)
                    items.add(AttachmentExportAdapter.ExportItem(resource.getUri().toString(), resource.mLength.toInt(), false))
                }
            }
        }
    }

    /**
     * The presenter is created on first use and then kept for later shares.
     */
    @Throws(IOException::class)
    override fun shareToQzone() {
        if (qzonePresenter == null) {
            qzonePresenter = QzonePresenter(this)
        }

        (qzonePresenter as QzonePresenter).share()
    }

    /**
     * On success the converted note is downloaded again and the RTE marker inserted. On failure, if the content never loaded, the
     * fragment falls back to the old editor, which counts as the automatic conversion path.
     * Otherwise it was a manual conversion, and only a toast is shown.
     */
    fun onRichTextConversionResult(event: ConvertRteResult?) {
        when (event) {
            // SUCCESS downloads the converted note again and ConvertToRteCallback receives the
            // result; any other value, null included, takes the failure branch.
            ConvertRteResult.SUCCESS -> SyvoTroManager.forAccount(account).updateLocalNote(noteGuid, isLinkedNote, null, null, isBusinessNote, RteConversionListener(ConvertToRteCallback(this)))
            else -> {
                dismissProgressDialog()
                if (!contentLoaded) {
                    continueWithOldEditor()
                    trackRteEvent("Autoturn_to_rte_fail")
                    ToastUtils.show(R.string.convert_rte_failed_other)
                } else {
                    trackRteEvent("manuturn_to_rte_fail")
                    ToastUtils.show(R.string.convert_rte_failed_other)
                }
            }
        }
    }

    /**
     * Saves the note behind a progress dialog and runs resultRunnable when the save completes;
     * every step runs on the main thread, after other dialogs are closed. replaceExisting is
     * passed as replace, sync and waitForSync, so with true the action waits for the sync and with
     * false it runs after the local save. Cancelling the dialog only marks the callback cancelled:
     * the save goes on, the action never runs.
     */
    fun saveNoteWithLock(replaceExisting: Boolean, resultRunnable: Runnable?, callback: DraftSaveCallback?, logMessageRes: Int) {
        val finalCallback = callback ?: DraftSaveCallback()
        ThreadUtils.runOnMainThread(Runnable {
            closeDialogs()
            val dialog = ProgressDialog(mActivity).apply {
                setMessage(mActivity.getString(logMessageRes))
                isIndeterminate = true
                setCancelable(true)
                setOnCancelListener { di ->
                    di.dismiss()
                    finalCallback.cancel()
                }
            }
            dialog.show()
            progressDialog = dialog
            finalCallback.setCallbacks(resultRunnable, replaceExisting, dialog)
            saveNote(replaceExisting, false, replaceExisting, finalCallback)
        })
    }

    /**
     * While find-in-note is open the toolbar is left alone so the search field stays; for a note
     * in trash the title becomes the trash label.
     */
    override fun refreshToolbar() {
        if (composer != null && findInNoteActive) {
            return
        }
        updateTitle()
        if (isInTrash()) {
            toolbar?.let {
                it.setTitle(R.string.trash)
            }
        }
    }

    override fun scrollToTop() {
        composer?.let {
            (it as RichTextComposerCe).webView?.let {
                it.scrollTo(0, 0)
            }
        }
    }

    /**
     * Asks the composer to become editable and moves focus into the editor only once it reports
     * that it is editable.
     */
    fun enableEditing() {
        composer.setEditable(true, object : RichTextComposerCe.EditableCallback {
            override fun onEditable() {
                (composer as RichTextComposerCe).requestEditorFocus()
            }
        })
    }

    /**
     * Every action here is handled in onBroadcastReceived when it concerns this note;
     * MESSAGE_SYNC_DONE, THREAD_STATE_UPDATED, SYNC_ERROR, ACTION_RESOURCE_UPDATED and SYNC_DONE
     * have no branch there and only reach the base class.
     */
    override fun addBroadcastActions(filter: IntentFilter) {
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        filter.addAction("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        filter.addAction("com.obnevio.action.SYNC_ERROR")
        filter.addAction("com.obnevio.action.CHUNK_DONE")
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.action.CONTENT_DONE")
        filter.addAction("com.obnevio.action.REMINDER_UPDATED")
        filter.addAction("com.obnevio.action.ACTION_RESOURCE_UPDATED")
        filter.addAction("com.obnevio.action.SYNC_DONE")
        filter.addAction("com.obnevio.action.NOTE_UPLOADED")
    }

    /**
     * When the save failed or the content is not loaded (status code other than 1), the composer
     * is asked to check the content and answers the callback later; pendingContentCheck blocks
     * sharing meanwhile and an empty result is returned. Otherwise the callback gets the value at
     * once.
     */
    override fun verifyContent(callback: ResultCallback<Boolean>, success: Boolean): AsyncResult<Boolean> {
        return if (!success || getContentStatus().code != 1) {
            pendingContentCheck = true
            (composer as RichTextComposerCe).requestContentCheck(callback)
            AsyncResult.empty()
        } else {
            callback.accept(success)
            AsyncResult.of(success)
        }
    }

    /**
     * A lock already held shows dialog 3428, whose OK takes the lock and edits; otherwise dialog
     * 3378 offers edit-now or cancel. betterShowDialog is called from this worker thread.
     */
    override fun handleAlreadyLocked() {
        // The lock check runs off the main thread.
        object : Thread() {
            override fun run() {
                if (this@CeNoteFragment.isAlreadyLocked()) {
                    LOG.debug("handleAlreadyLocked(): showing already locked dialog", null)
                    this@CeNoteFragment.betterShowDialog(3428)
                } else {
                    LOG.debug("handleAlreadyLocked(): showing new user editing dialog", null)
                    this@CeNoteFragment.betterShowDialog(3378)
                }
            }
        }.start()
    }

    /**
     * No refresh without a guid or after the fragment has exited.
     */
    override fun refreshNote() {
        if (!isNoteUnavailable()) {
            super.refreshNote()
        }
    }

    /**
     * Audio is played in the audio bar under the note's title instead of being attached when the
     * player exists; every other media type goes to the base class.
     */
    override fun attachMedia(uri: Uri, mimeType: String) {
        if (mimeType.startsWith("audio") && isAudioSupported()) {
            audioPlayer!!.play(appContext, uri, titleView.text.toString())
        } else {
            super.attachMedia(uri, mimeType)
        }
    }

    /**
     * Creates a note titled with the share flag whose body is the guid and the current time joined
     * by a comma. Any failure, a missing draft included, is only printed.
     */
    fun saveQzoneShareDraft(qzoneGuid: String) {
        try {
            DraftEditHelper(dataStore!!.getNote().getGuid(), notebookGuid, isLinkedNote, account.info())
                    .createNoteWithTitle(mActivity, "QZONE_SHARE_FLAG", qzoneGuid + "," + System.currentTimeMillis())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 用户主动保存当前笔记。
     */
    override fun handleCustomSave(): Boolean {
        LOG.debug("handleCustomSave()", null)
        // The CHECK icon means the note is being edited, so the save happens here: keyboard
        // hidden, title unfocused, pending edits stored, then view mode. Any other icon records
        // hasPendingSave and returns false, leaving the save to the caller.
        if (getMaterialMenuIcon() == MaterialMenuDrawable.IconState.CHECK) {
            userSavedFlag.setValue(true)
            LOG.debug("handleCustomSave(): hideKeyboard", null)
            KeyboardUtils.hideKeyboard(mActivity)
            if (titleView.hasFocus()) {
                titleView.clearFocus()
            }

            commitPendingChanges()
            if (isUserEditing) {
                LOG.debug("handleCustomSave(): Setting note back to view mode", null)
                // A composer still in edit mode switches to view mode, otherwise its editing is
                // finished; both paths end with inEditMode and isUserEditing false.
                if (composer.isInEditMode()) {
                    composer.switchToViewMode(false)
                } else {
                    composer.finishEditing()
                }

                inEditMode = false
                setIsUserEditing(false, false, false)
            }

            return true
        } else {
            hasPendingSave = true
            return false
        }
    }

    override fun openAttachment(attachment: Attachment) {
        viewAttachment(attachment, true, false)
    }

    fun switchToReadOnly() {
        // brokerOpened keeps isReadOnlyMode true from now on; updateEditability then applies that
        // on the main thread.
        brokerOpened = true
        updateEditability(false)
    }

    override fun onEditRequested() {
        startEditing3(null, false)
        super.onEditRequested()
    }

    override fun handleIntent(intent: Intent?): Boolean {
        // Every new intent reloads the note, provided it has a guid and the fragment has not
        // exited.
        if (!isNoteUnavailable()) {
            reloadNote()
        }

        return false
    }

    override fun openAttachmentDirectly(attachment: Attachment, share: Boolean) {
        super.viewAttachment(attachment, share, false)
    }

    override fun onContentSaved(saveToDb: Boolean) {
        super.onContentSaved(saveToDb)
        // Once true, inEditMode stays true here, and it becomes true when the editor reported
        // changed content.
        inEditMode = inEditMode || contentChanged
    }

    override fun viewAttachment(attachment: Attachment, viewOnly: Boolean, edit: Boolean) {
        // An attachment whose URI is already stored opens at once. Any other is saved first: a
        // draft is prepared if no save is running, then saveNoteWithLock runs resultRunnable,
        // which fills a missing guid from the inline resources, points the URI at the stored
        // resource and opens it.
        if (AttachmentUriHelper.isPersisted(attachment.getUri())) {
            LOG.debug("viewAttachment()", null)
            super.viewAttachment(attachment, viewOnly, edit)
        } else {
            LOG.debug("viewAttachment(): save first before viewing attachment", null)
            if (pendingSave == null) {
                try {
                    prepareDraft(false)
                } catch (e: Exception) {
                    LOG.error("viewAttachment()", e)
                }
            }

            val resultRunnable: Runnable = Runnable {
                viewAttachment(attachment)
                if (attachment.mGuid != null) {
                    val uri: Uri? = ProviderContract.ResourceUris.getResourceUri(account.info().getUserId(), isLinkedContext(), attachment.mGuid)
                    attachment.setUri(uri)
                }
                super@CeNoteFragment.viewAttachment(attachment, viewOnly, edit)
            }

            saveNoteWithLock(false, resultRunnable, object : DraftSaveCallback() {
                override fun onSaveAborted(saveResult: SaveResult?) {
                    LOG.debug("lock:handleSyvoTroTimeout::onSaveAborted", null)
                    if (saveResult != null) {
                        val lockStatus = saveResult.lockStatus
                        // An aborted save with lock status 3 or 2 closes the dialog and opens the
                        // attachment anyway; a null result gets the usual abort handling of
                        // DraftSaveCallback.
                        if (lockStatus == 3 || lockStatus == 2) {
                            release()
                            resultRunnable.run()
                        }
                    } else {
                        super.onSaveAborted(saveResult)
                    }
                }
            }, R.string.saving_note)
        }
    }

    /**
     * Offers conversion to the rich-text editor: RteConvertClickListener handles converting,
     * not-now keeps the old editor. isNoteLocked3 is reset so a later ensureNoteLocked runs the
     * share flow again.
     */
    protected fun showRteConvertDialog() {
        trackRteEvent("show_turn_to_rte_window")
        isNoteLocked3 = false
        ENAlertDialogBuilder(mActivity)
                .setTitle(R.string.rte_convert_dialog_title)
                .setMessage(R.string.rte_convert_dialog_message)
                .setPositiveButton(R.string.rte_convert_now, RteConvertClickListener(this, 1))
                .setNegativeButton(R.string.rte_convert_not_now
                ) { di, _ ->
                    this.trackRteEvent("click_turn_later")
                    this.continueWithOldEditor()
                    di.dismiss()
                }.create().show()
    }

    @Throws(InterruptedException::class)
    override fun awaitNoteReadyForAttachment() {
        // After the base class's own wait, this blocks the calling thread until richTextReadyLatch
        // counts down; an interrupt is thrown to the caller.
        super.awaitNoteReadyForAttachment()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown", null)
        richTextReadyLatch.await()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!", null)
    }

    /**
     * Checks whether to switch to view mode when we return to a rich text note.
     */
    override fun onReturnToNote() {
        super.onReturnToNote()

        val top: Activity? = AppComponents.visibility().getTopActivity()
        if (top is RightDrawerCeMenuActivity) {
            top.refreshItemStates()
        }

        // A save made by the user within the last 3 s with the keyboard hidden ends editing; in
        // every other case the auto-save is scheduled and editing resumes.
        if (userSavedFlag.getValue() && !mActivity.isSoftKeyboardVisible()) {
            super.onEditingStopped(false)
            refreshView()
        } else {
            scheduleAutoSave()
            startEditing3(null, false)
        }
    }

    /**
     * Built once and reused; back and outside touches cannot close it, so dismissProgressDialog
     * must.
     */
    protected fun showProgressDialog() {
        if (progressDialog2 == null) {
            progressDialog2 = ProgressDialog(mActivity)
            progressDialog2!!.isIndeterminate = true
            progressDialog2!!.setCancelable(false)
            progressDialog2!!.setCanceledOnTouchOutside(false)
            progressDialog2!!.setMessage(appContext!!.getString(R.string.rte_converting))
        }

        progressDialog2!!.show()
    }

    /**
     * Read-only when this device does not hold the edit lock, the note may not change its content,
     * a link was opened, the notebook is not synced, the note is in trash, the user only reads in
     * the space, this is a version view or a preview. Each call also refreshes the account info.
     */
    override fun isReadOnlyMode(): Boolean {
        val lockState: LockState = getLockState()
        account.info().refresh()
        return (
                !lockState.isLockAcquired() || noteRestrictions?.isNoUpdateContent == true || brokerOpened
                || editRequested
                || isInTrash()
                || getSpaceRole() == SpaceRole.MEMBER_READ.getRole()
                || this is VersionDetailFragment
                || isPreviewMode()
        )
    }

    /**
     * Floating undo/redo container, set in onCreateView; it is lateinit, so the undo/redo handlers
     * must not run before then.
     */
    internal lateinit var contentView2: View

    internal lateinit var undoButton: View

    internal lateinit var redoButton: View

    protected var skittleContainer: ViewGroup? = null

    /**
     * Inflated in onCreateView2; the skittle and scroll code rely on it being set.
     */
    protected lateinit var editSkittle: EditSkittle

    /**
     * Set in onCreateView2; onStretchScrolled feeds it the scroll positions.
     */
    private lateinit var skittleController: SkittleController

    protected var isNotePublished: Boolean = false

    /**
     * Set by DraftState when the draft turns dirty and by startRteConversion. While true,
     * finishEditing returns early, dialog 3428 is not built and startEditing asks for no lock.
     */
    @JvmField
    protected var hasPendingChanges: Boolean = false

    /**
     * Set by prepareRteConversion and cleared by continueWithOldEditor; it counts as a pending
     * operation for sharing.
     */
    protected var hasPendingConversion: Boolean = false

    /**
     * Adds the edit skittle to the layout's skittle container; if that throws, the error is
     * reported and the skittle goes onto the root view. A skittle tap in MainActivity on a tablet
     * or large screen in landscape opens the note in its own activity with the pad flags;
     * everywhere else editing starts here. The composer's isSatisfied returns true exactly when
     * that hand-off happened.
     */
    override fun onCreateView2(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): ViewGroup {
        val rootView = super.onCreateView2(inflater, group, bundle)
        editSkittle = inflater.inflate(R.layout.skittle_edit, rootView, false) as EditSkittle
        val container: ViewGroup? = rootView.findViewById(R.id.skittle_container)
        skittleContainer = container
        try {
            container!!.addView(editSkittle)
        } catch (e: Exception) {
            CrashReporter.reportException(e)
            rootView.addView(editSkittle)
        }
        skittleController = SkittleController()
        // Scrolling the note expands or collapses the edit skittle (onStretchScrolled).
        (scrollView as? StretchScrollView)?.setStretchListener(this)
        editSkittle.setEditClickListener(Runnable {
            Tracker.trackEvent("edit skittle", "CeNoteFragment", "edit", 0L)
            if (mActivity is MainActivity) {
                if (DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) {
                    val isLand = mActivity.isLandscape()
                    if (isLand) {
                        val viewNoteIntent = getFragmentIntent()
                        viewNoteIntent.putExtra("intent_param_pad_land_edit_click", true)
                        viewNoteIntent.putExtra("intent_param_pad_land_fragment_to_activity_click", true)
                        launchActivityForResult(viewNoteIntent, -1)
                    } else {
                        enableEditing()
                    }
                } else {
                    enableEditing()
                }
            } else {
                enableEditing()
            }
        })
        composer.setiCeNoteRichTextListener(object : ICeNoteRichTextListener {
            override fun isSatisfied(): Boolean {
                val isLand = if (mActivity is MainActivity) {
                    if (DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) {
                        mActivity.isLandscape()
                    } else false
                } else false
                if (isLand) {
                    val viewNoteIntent = getFragmentIntent()
                    viewNoteIntent.putExtra("intent_param_pad_land_edit_click", true)
                    launchActivityForResult(viewNoteIntent, -1)
                }
                return isLand
            }

        })
        return rootView
    }

    override fun isNavigationKey(keyCode: Int): Boolean {
        return (keyCode == 118
                || keyCode == 5
                || keyCode == 4
                || super.isNavigationKey(keyCode))
    }

    /**
     * Marks pending changes before converting, which keeps startEditing from asking for the lock
     * and finishEditing from running while the conversion goes on.
     */
    protected open fun startRteConversion() {
        hasPendingChanges = true
        tryRteConversion(true, true)
    }

    @Throws(IOException::class)
    override fun setRichTextFromMap(attachmentLookup: Map<String, Attachment>?): String? {
        return setRichTextFromNote2(attachmentLookup, false)
    }

    /**
     * Without a network only a toast shows; otherwise isAutoConvert and isUserRequested reach
     * lockNote as offline and fromUserAction.
     */
    protected open fun tryRteConversion(isAutoConvert: Boolean, isUserRequested: Boolean) {
        // Do not allow conversion when there's no network.
        if (DisplayUtils.isNetworkUnreachable(context)) {
            ToastUtils.show(R.string.convert_rte_failed_network)
        } else {
            lockNote(isAutoConvert, isUserRequested, ConvertToRteCallback(this))
        }
    }

    /**
     * The toolbar menu is recomputed after a rich-text failure.
     */
    override fun onRichTextFailed(errorMessage: String) {
        super.onRichTextFailed(errorMessage)
        refreshToolbarMenu()
    }

    /**
     * Message 101 rebuilds the note cursor on a worker thread: duplicate 101s are dropped,
     * progress shows, and after the query the main thread updates the note context, swaps the
     * helper under noteHelperLock, closes the old one and sends 102; 101 then returns true.
     * Message 102 reloads the content and ends the progress; it and any other message also reach
     * super.handleMessage.
     */
    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            101 -> {
                LOG20.debug("MSG_WRK_REFRESH_NOTE_HELPER", null)
                mHandler.removeMessages(101)

                setRefreshing(true)

                Thread(Runnable {
                    // An empty guid only logs an error; a null helper from createNoteHelper does
                    // nothing either.
                    if (!TextUtils.isEmpty(noteGuid)) {

                        val newHelper = createNoteHelper()
                        if (newHelper != null) {
                            noteInfo = null
                            try {
                                // A failing info query leaves noteInfo null and the refresh goes
                                // on.
                                noteInfo = account.noteStore.queryNoteInfo(noteGuid, isLinked)
                            } catch (throwable: Throwable) {
                                LOG20.error(throwable, null)
                            }

                            // The UI part is posted back to the main thread and skipped if the
                            // fragment has exited meanwhile.
                            mHandler.post {
                                if (mbIsExited) {
                                    return@post
                                }
                                // A copy of the fragment's intent carries the permissions bundle
                                // and the workspace name; noteContext.update reads only
                                // WORKSPACE_NAME from it and clears the cached space flag.
                                val intent = getFragmentIntent()
                                (if (intent != null) Intent(intent) else Intent()).apply {
                                    val permissions = notePermissions
                                    if (permissions != null) {
                                        putExtra(
                                            "PERMISSIONS",
                                            NotePermissions.toBundle(permissions)
                                        )
                                    }
                                    putExtra("WORKSPACE_NAME", workspaceName)
                                    noteContext.update(newHelper, this, null)
                                    noteItem = newHelper.getGuid(0)

                                    refreshNoteInfo()

                                    val oldHelper = noteHelper
                                    // The old helper is closed inside the lock right after the
                                    // swap, so code that takes noteHelperLock sees either the old
                                    // helper still open or the new one.
                                    synchronized(noteHelperLock) {
                                        noteHelper = newHelper
                                        mActivity.invalidateOptionsMenu()
                                        oldHelper?.close()
                                        mHandler.sendEmptyMessage(102)
                                    }
                                }
                            }
                        }
                    } else {
                        LOG20.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty", null)
                    }

                }).start()

                return true
            }
            102 -> {
                LOG20.debug("MSG_LOAD_NOTE", null)

                mHandler.removeMessages(102)

                try {
                    // A user in the middle of editing gets applyNoteContent and runWhenSaved,
                    // which keep the edits; otherwise writeDraft drops the draft and reloads from
                    // the note. An IOException is logged and the progress still ends.
                    if (isUserEditing) {
                        applyNoteContent(null)
                        runWhenSaved(null)
                    } else {
                        writeDraft()
                    }
                } catch (e: IOException) {
                    LOG20.error("error: ", e)
                }

                setRefreshing(false)
            }
        }
        return super.handleMessage(message)
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Tracks the click with note and user ids; outside edit mode the first tap only turns
            // editing on, and a summary needs another tap while editing.
            R.id.create_summary -> {
                val params: MutableMap<TrackingParamKey, String> = HashMap()
                val xtra: MutableMap<String, String> = HashMap()
                val source = dataStore?.note
                if (source != null) xtra["note_source_type"] = source.source ?: ""
                params[TrackingParamKey.NOTE_ID] = noteGuid ?: ""
                params[TrackingParamKey.USER_ID] =
                    AppComponents.accountManager().currentAccount.userId.toString()
                Tracker.trackEventWithParams("auto_summary", "notedetail_menu", "click_make_summary", params, xtra)

                if (inEditMode) {
                    generateSummary()
                } else {
                    enableEditing()
                }
                return true
            }

            R.id.create_template -> {
                // Service levels other than BASIC and PLUS convert at once; those two see an
                // upgrade dialog whose text is the remote discount message, or the default text
                // when that is empty.
                if (account.info().serviceLevel != ServiceLevel.BASIC && account.info().serviceLevel != ServiceLevel.PLUS) {
                    composer.convertToTemplate()
                } else {
                    Tracker.trackEventWithExtra("templates", "show_upsell_message", "create_custom_template", null)
                    val defaultMessage = mActivity.getString(R.string.dialog_template_upgrade_msg)
                    val discountMessage = RemoteConfig.getString("paywall_discount_templates")
                    val message = if (TextUtils.isEmpty(discountMessage)) defaultMessage else discountMessage
                    UpsellDialogs.createUpgradeDialog(
                        mActivity,
                        mActivity.getString(R.string.dialog_template_upgrade_title),
                        mActivity.getString(R.string.dialog_template_upgrade_msg),
                        message,
                        mActivity.getString(R.string.dialog_template_upgrade_btn_cancel),
                        TemplateUpgradeConfirmListener(this),
                        TemplateUpgradeCancelListener(this)
                    ).show()
                }
                Tracker.trackEvent("templates", "convert_to_template", "option", 0L)
                return true
            }

            R.id.duplicate -> {
                Tracker.trackEvent("internal_android_context", "NewNoteFragment", "duplicateNote", 0L)
                // Opens the notebook picker for the copy with request 4; onActivityResult then
                // duplicates to the chosen target. In a linked notebook the current notebook is
                // preselected only when the user may create notes there, judged by the notebook's
                // permissions or, when those are unknown, the note's restriction flags.
                val pickerIntent = Intent()
                pickerIntent.setClass(mActivity, NotebookPickerActivity::class.java)
                var flag = false
                if (isLinked) {
                    val restrictionFlags = noteHelper!!.getRestrictionFlags(0)
                    // The notebook's own restrictions (what the user may do in it), when known.
                    val restrictions = account.notebookUtil.getNotebookPermissions(notebookGuid)
                    if (DimensionUtil.canCreateNote(restrictions ?: DimensionUtil.fromFlags(restrictionFlags))) {
                        flag = true
                    }
                } else {
                    flag = true
                }
                if (flag) {
                    pickerIntent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
                    pickerIntent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true)
                }

                pickerIntent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                pickerIntent.putExtra("EXTRA_SHOW_CO_SPACE", true)
                val noteId = noteGuidText
                // The space role decides which spaces the picker offers; a failed lookup becomes
                // Pair(0, "") and goes through SpaceRole.valueOf like any role. Content managers
                // see only spaces; role none, owners, managers and content managers get manager
                // spaces, and managers and content managers only their current space.
                val roleObservable = VelviTraNoteHelper.getRoleAndSpaceIdByNote(VelviTraNoteHelper(), noteId, null, 0x2)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Pair(0, ""))
                roleObservable.subscribe(object : ComposerUtils() {
                    override fun onNext(value: Any) {
                        @Suppress("UNCHECKED_CAST")
                        val t = value as Pair<Int, String>?
                        if (t != null) {
                            val role = SpaceRole.valueOf(t.first)
                            pickerIntent.putExtra(
                                "EXTRA_CURRENT_CO_SPACE_ID",
                                t.second
                            )

                            if (role == SpaceRole.MANAGER_CONTENT) {
                                pickerIntent.putExtra(
                                    "EXTRA_SHOW_CO_SPACE_ONLY",
                                    true
                                )
                            }
                            if (role == SpaceRole.ROLE_NONE || role == SpaceRole.OWNER || role == SpaceRole.MANAGER || role == SpaceRole.MANAGER_CONTENT) {
                                pickerIntent.putExtra(
                                    "EXTRA_SHOW_MANAGER_SPACE",
                                    true
                                )
                                if (role == SpaceRole.MANAGER || role == SpaceRole.MANAGER_CONTENT) {
                                    pickerIntent.putExtra(
                                        "EXTRA_SHOW_MANAGER_SPACE",
                                        true
                                    )
                                    pickerIntent.putExtra(
                                        "EXTRA_ONLY_SHOW_CURRENT_CO_SPACE",
                                        true
                                    )
                                }
                            }

                            pickerIntent.putExtra("EXTRA_SPACE_DISABLE", false)
                            launchActivityForResult(pickerIntent, 4)
                        } else {
                            // A null pair still opens the picker, only without the space extras.
                            launchActivityForResult(pickerIntent, 4)
                        }
                    }
                })
                return true
            }

            R.id.crash_web_view -> {
                val ceComposer = composer
                // The crash URL is loaded into the editor's web view only when the crash feature
                // is on; the item is consumed either way.
                if (AppComponents.features().isCrashWebViewEnabled()) {
                    ceComposer.ceWebView.loadUrl("chrome://crash")
                }
                return true
            }

            R.id.convert_note_to_pdf -> {
                convertNoteToPdf()
                return true
            }

            R.id.copy_note_link -> {
                // An unsaved note (no guid, local only or with pending changes) is saved and
                // synced first, and CopyNoteLinkAction copies the link afterwards.
                if (!isNoteSaved()) {
                    saveNoteWithLock(true, CopyNoteLinkAction(this), null, R.string.saving_note)
                } else {
                    copyNoteLink()
                }
                return true
            }

            R.id.clip_again -> {
                betterShowDialog(
                    3419,
                    if (clipHelper.isClipping()) R.string.clip_again_cancel else -424242
                )
                return true
            }

            R.id.delete -> {
                // Stored first; then a note of a space goes to the space's trash (as the note list
                // deletes it), any other to the trash (marked for the sync), and the editor closes.
                saveNoteWithLock(false, Runnable {
                    // Each guid is mapped to its notebook guid, empty when unknown; deleteNotes
                    // splits them into space notes, trashed per space through SpaceNoteService
                    // (created and registered when none exists), and local ones, deleted in one
                    // DeleteNotesAsyncTask. The screen closes once the split arrives.
                    VelviTraRepository.deleteNotes(HashMap(listOfNotNull(noteGuid).associateWith { notebookGuid ?: "" }))
                        .subscribe { (inSpace, local) ->
                            inSpace.forEach { (guid, spaceId) ->
                                (SpaceNoteService.getInstance() ?: SpaceNoteService().also { SpaceNoteService.setInstance(it) })
                                    .trashNotes(spaceId, arrayOf(guid), null)
                            }
                            if (local.isNotEmpty()) {
                                DeleteNotesAsyncTask(this, account, local.values.toList(), false).executeMultiNoteTask()
                            }
                            finishActivity()
                        }
                }, SaveListener(this), R.string.processing)
                return true
            }

            R.id.create_shortcut -> {
                ShortcutAdditionTask(mActivity, account, ItemType.NOTE, noteGuid, linkedNotebookGuid, isLinkedNotebook, null).execute()
                return true
            }

            R.id.remove_shortcut -> {
                ShortcutDeletionTask(mActivity, account, ItemType.NOTE, noteGuid, linkedNotebookGuid, isLinkedNotebook, null).execute()
                return true
            }

            R.id.discard -> {
                // checkDiscardable reports true for a new note or one with unsaved or pending
                // changes; only then, and while still attached, dialog 3384 shows.
                checkDiscardable(object : ResultConsumer {
                    override fun accept(result: Any?) {
                        if (result as Boolean && isAttachedToActivity) {
                            showDialog(3384)
                        }
                    }
                })
                return true
            }

            R.id.export_note_to_et -> {
                // Tracking and export both tell space notes apart: export mode 2 for a space note,
                // 1 for any other.
                C2tUtils.trackAction(
                    if (noteContext.isSpaceNote) "space_note_menu" else "note_menu",
                    "click_export_note"
                )
                ExportManager.startExportFlow(
                    getHostActivity(),
                    if (!noteContext.isSpaceNote) 1 else 2, noteGuid
                )
                return true
            }

            R.id.fit_to_screen -> {
                // Fit-to-screen is left only when a web view exists and fit is on; any other state
                // fits the content.
                val webView = composer.ceWebView
                if (webView != null && composer.isFitToScreen()) {
                    composer.exitFitToScreen()
                } else {
                    composer.fitToScreen()
                }
                return true

            }

            R.id.full_screen -> {
                // Only the tablet main activity has a full-screen mode; elsewhere the tap is
                // consumed without effect.
                if (mActivity is TabletMainActivity) {
                    val mainActivity = mActivity as TabletMainActivity
                    mainActivity.setFullScreen(true)
                    return true
                }
                return true
            }

            R.id.full_screen_off -> {
                // Leaving full screen also leaves editing: keyboard hidden, title unfocused, edits
                // saved (or edit mode just exited when there are none), selection cleared and no
                // keyboard on resume, all before full screen is switched off.
                if (mActivity is TabletMainActivity) {
                    val mainActivity = mActivity as TabletMainActivity
                    KeyboardUtils.hideKeyboardInActivity(mainActivity)
                    if (titleView.hasFocus()) {
                        titleView.clearFocus()
                    }
                    if (isUserEditing) {
                        LOG20.debug("handleMenuItem(): Full screen off, Setting note back to view mode", null)
                        if (composer.hasUnsavedEdits()) {
                            composer.saveAndExitEditMode(false)
                        } else {
                            composer.exitEditMode()
                        }
                        inEditMode = false
                        setIsUserEditing(false, false, true)
                    }
                    val richTextComposer = composer
                    if (richTextComposer != null) {
                        richTextComposer.setSelection(null)
                        richTextComposer.setShowKeyboardOnResume(false)
                    }
                    mainActivity.setFullScreen(false)
                    return true
                }
                return true
            }

            R.id.format_btn -> {
                // When neither the keyboard nor the format bar is up, the keyboard shows and the
                // editor takes focus; the base class then handles the item as well.
                if (composer != null && mActivity != null && !mActivity.isSoftKeyboardVisible && !composer.isFormatBarVisible()) {
                    composer.showSoftKeyboard()
                    composer.focusEditor()
                }
                return super.onMenuItemSelected(item)
            }

            R.id.ce_command -> {
                // Shows the command dialog, whose commands go to the composer, only when the
                // feature is on; otherwise false leaves the item unconsumed.
                if (AppComponents.features().isCeCommandEnabled()) {
                    CeCommandDialog().run {
                        setListener(composer)
                        show(mActivity.supportFragmentManager, "ce_command")
                    }
                    return true
                }
                return false
            }

            R.id.fix_rte_note -> {
                clearRteCache()
                return true
            }

            R.id.goto_note_version_list -> {
                // With note versions enabled the history list opens after a hop to an io thread
                // and back; otherwise the upgrade dialog shows. The click is tracked in both
                // cases.
                val isBlogEdit = account.info.isNoteVersionEnabled()
                LOG20.debug("###### goto_note_version_list ==${isBlogEdit}", null)
                if (isBlogEdit) {
                    Observable.create(AlwaysTrueSource.INSTANCE)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(object : ComposerUtils() {
                            override fun onNext(t: Any) {
                                HistoryListActivity.start(getHostActivity(), noteGuidText ?: "")
                            }
                        })

                } else {
                    NoteVersionUpgradeDialog(context, noteGuidText, account).show()
                }
                Tracker.trackEventWithExtra(
                    "RTE", "click_noteversion", "from_more",
                    "note_id=" + noteGuidText + ",user_id=" + account.userId
                )
                return true
            }

            R.id.note_stats -> {
                // Stats are computed first; dialog 3438 shows them when the composer calls back.
                composer.computeNoteStats(Runnable {
                    betterShowDialog(3438)
                })
                return true
            }

            R.id.note_view_send -> {
                // A published note offers to unpublish it with the current user's key, empty when
                // it cannot be read. Otherwise, with the share-with-attachment preference on, the
                // discover preview opens; without it the attachment types are checked on an io
                // thread before sharing.
                if (isNotePublished) {
                    ENAlertDialogBuilder(mActivity)
                        .setMessage(R.string.unpublish_confirm_dialog_title)
                        .setNegativeButton(
                            R.string.confirm
                        ) { _, _ ->
                            var useId = ""
                            try {
                                useId = AppComponents.accountManager().currentAccount.info.userKey
                            } catch (ignore: Exception) {
                            }

                            (asyncExecutor as QuateLinRepository).unpublishNote(
                                useId,
                                noteGuid ?: "",
                                UnpublishResultListener(this),
                                LogStringCallback.INSTANCE
                            )
                        }
                        .setPositiveButton(R.string.cancel, DismissDialogOnClickListener.INSTANCE)
                        .create().show()
                } else if (ObneVioPrefs.getBoolean3(mActivity, "share_note_with_attachment_file", false)) {
                    publishToDiscover()
                } else {
                    Observable.create(AttachmentTypeSource(this))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ShareAttachmentObserver(this))
                }
                return true
            }

            R.id.search_in_note -> {
                val findControl = searchListener
                if (findControl != null) {
                    findControl.needsListenerAttach = true
                    findControl.openFindMode(item)
                }
                return true
            }

            R.id.redo_btn, R.id.undo_btn -> {
                // On tablets (hasUndoRedoInToolbar is false) or when the undo item is hidden, the
                // floating undo/redo buttons copy the menu items' enabled state, fade in if hidden
                // and get their fade-out scheduled by setContentVisible(false, true); the base
                // class then performs the undo or redo.
                if (mHiddenMenuItemIds.contains(R.id.undo_btn) || !hasUndoRedoInToolbar()) {
                    undoButton.isEnabled = optionsMenu.findItem(R.id.undo_btn).isEnabled
                    redoButton.isEnabled = optionsMenu.findItem(R.id.redo_btn).isEnabled
                    if (contentView2.getVisibility() != View.VISIBLE) {
                        val animation: Animation =
                            AnimationUtils.loadAnimation(appContext, R.anim.fade_in)
                        contentView2.visibility = View.VISIBLE
                        contentView2.startAnimation(animation)
                    }
                    setContentVisible(false, true)
                }
                return super.onMenuItemSelected(item)
            }

            R.id.simplify_formatting -> {
                composer.simplifyFormatting()
                return true
            }

            R.id.slideshow -> {
                // Opens the gallery with no attachment given and index 0.
                openGallery(null, 0)
                return true
            }

        }
        return super.onMenuItemSelected(item)
    }

    @Throws(IOException::class)
    override fun setRichTextFromNote2(attachmentLookup: Map<String, Attachment>?, isEditable: Boolean): String? {
        // Editability is applied (posted to the main thread) before the content is set; passing
        // false keeps a Uno editor non-editable whatever isEditable says.
        updateEditability(isEditable)
        LOG20.debug("setRichTextFromNote(): $attachmentLookup", null)
        return super.setRichTextFromNote2(attachmentLookup, isEditable)
    }

    /**
     * Sets the icon from getMaterialMenuIcon once the drawable exists; getIconDrawable schedules
     * this 200 ms after each later call.
     */
    protected open fun updateMaterialMenu() {
        if (materialMenu != null) {
            val iconState = getMaterialMenuIcon()
            materialMenu?.setIconState(iconState)
        }
    }

  /**
   * Callback for the lock and conversion steps of lockNote and acquireSyvoTro.
   */
  interface OnSuccessCallback {
    fun onSuccess()
  }

  protected lateinit var contentView: View

  private var pendingAction: Runnable? = null

  /**
   * Set by showNotebookNotSyncedError; it makes the note read-only and selects the not-synced
   * read-only text.
   */
  @JvmField protected var editRequested = false

  /**
   * Encodes edits as composer commands in Uno or CE form, receives content updates and holds the
   * crypt info for decryption dialogs.
   */
  @JvmField var contentEncoder: CryptTextProcessor = CryptTextProcessor()

  /**
   * Last value of the NEW_NOTE_SKIP_VIEW_MODE extra, cached by isSaveEnabled.
   */
  private var isLoading = false

  /**
   * While true, refreshToolbarMenu posts DelayedComposerRunnable in NewNoteActivity on a tablet or
   * large screen in landscape.
   */
  private var postComposerUpdate = false

  /**
   * Marks a refresh owed to the screen: set when this note was saved after a link was opened, when
   * a change arrived while paused, or when the template gallery opens; the result of request 120
   * and onResume act on it and clear it.
   */
  private var isDragging = false

  /**
   * False while the note content never loaded; the conversion results use it to tell the automatic
   * path from the manual one.
   */
  @JvmField protected var contentLoaded = false

  @JvmField protected var isNoteLocked = false

  override fun isEditingMode(): Boolean {
    return isUserEditing
  }

  /**
   * Showing cancels a pending fade and makes the content visible at once. Every call removes the
   * queued fade-out; with mayFadeOut a new one is posted after
   * AppPreferences.talroLinUndoRedoTimeout milliseconds.
   */
  protected open fun setContentVisible(visible: Boolean, mayFadeOut: Boolean) {
    if (visible) {
      fadeOutListener.cancel()
      contentView.clearAnimation()
      contentView.visibility = View.VISIBLE
    }

    mHandler.removeCallbacks(fadeOutRunnable)
    if (mayFadeOut) {
      mHandler.postDelayed(
          fadeOutRunnable,
          AppPreferences.talroLinUndoRedoTimeout.value().toLong())
    }
  }

  /**
   * Sets the edit skittle from the editing state: a non-editable note shows it locked, with the
   * lock dialog (3378) on tap when another editor holds the lock, or the read-only state
   * otherwise; an editable note shows it editing in edit mode and unlocked outside it.
   * Find-in-note forces the editing state. Off the main thread it reposts itself there; version
   * views are skipped.
   */
  open fun updateEditSkittleAppearance() {
    if (this is VersionDetailFragment) {
      return
    }

    if (!DisplayUtils.isMainThread()) {
      LOG.warn(
          "updateEditSkittleAppearance - called but not on main thread, aborting and calling " +
              "again on main thread",
          null)

      ThreadUtils.runOnMainThread(Runnable { updateEditSkittleAppearance() })

      return
    }

    if (editSkittle == null) {
      LOG.warn("updateEditSkittleAppearance(): Edit Skittle is null", null)
      return
    }

    val isEditable = isEditable()
    LOG.debug("updateEditSkittleAppearance(): $isEditable", null)

    if (!isEditable) {
      editSkittle!!.setLocked(true)
      if (!isReadOnly() && isLockedByOther()) {
        LOG.debug("updateEditSkittleAppearance(): set lock click listener", null)
        editSkittle!!.setLockClickListener(Runnable { betterShowDialog(3378) })
      } else {
        // The read-only text is set only when shouldAutoTitle is false.
        if (!shouldAutoTitle()) {
          editSkittle!!.setReadOnlyMessage(getReadOnlyMessageRes())
        }
        editSkittle!!.setEditing(false)
      }
    } else {
      val editMode = inEditMode
      LOG.debug("updateEditSkittleAppearance(): in edit mode $editMode", null)
      if (editMode) {
        editSkittle!!.setEditing(true)
      } else {
        editSkittle!!.setLocked(false)
      }
    }

    if (isFinishing) {
      editSkittle!!.setEditing(true)
    }

    // The focus helper learns whether the keyboard counts as visible for the editor.
    composerFocusHelper.setKeyboardVisible(isKeyboardVisible())
  }

  /**
   * Drops the draft, sets the content again from the stored note and refreshes attachments; edit
   * mode is left even when one of these steps throws.
   */
  @Throws(IOException::class)
  override fun writeDraft() {
    LOG.warn(StringHelper.newBuilder("discardChangesAndExitEditMode(): setRichTextFromNote").toString(), null)

    try {
      exitDrafts2(true)
      setRichTextFromMap(null)
      refreshAttachments()
    } finally {
      exitEditMode()
    }
  }

  /**
   * Pending changes, a pending conversion or a running content check make the tap do nothing. A
   * ready draft with loaded content and no unsaved edits shares at once; otherwise the note is
   * saved and synced first and the share runs as the save's completion. shouldShowFindBar returns
   * false here, so only subclasses that override it get the conversion dialog instead.
   */
  override fun onNoteShareClicked() {
    Tracker.trackAction("note_share", "click_note_share", "", null)

    if (hasPendingOperations()) {
      LOG.debug("onNoteShareClicked(): Pending actions exist, ignoring tap", null)

      return
    }
    if (draftManager.isReady() && isContentLoaded() && !hasUnsavedEdits()) {
      if (shouldShowFindBar()) {
        showRteConvertDialog()
      } else {
        super.onNoteShareClicked()
      }

      return
    }

    val callBack = Runnable {
      if (shouldShowFindBar()) {
        showRteConvertDialog()
      } else {
        super@CeNoteFragment.onNoteShareClicked()
      }
    }

    saveNoteWithLock(true, callBack, ShareSaveListener(this, callBack), R.string.saving_note)
  }

  /**
   * Only repairs an attachment without a guid: the guid is copied from the first inline resource
   * with the same CE reference and a non-empty guid. An attachment that already has a guid is left
   * as is, and nothing is opened here.
   */
  protected open fun viewAttachment(attachment: Attachment) {
    if (attachment.mGuid == null) {
      LOG.debug(
          StringHelper.newBuilder("viewAttachment(): guid not found for resource hash ")
              .append(converter.ConverterTypes.hashToString(attachment.mResourceHash)).toString(),
          null)

      val inlineResources: List<DraftResource>? = composer.getInlineResources()
      if (inlineResources != null) {
        for (res in inlineResources) {
          if (res is AttachmentCe && attachment is AttachmentCe) {
            if (TextUtils.equals(res.mCeReference, attachment.mCeReference)) {
              if (!TextUtils.isEmpty(res.mGuid)) {
                attachment.mGuid = res.mGuid
                LOG.debug(
                    StringHelper.newBuilder("viewAttachment(): updating guid for resource hash ")
                        .append(converter.ConverterTypes.hashToString(attachment.mResourceHash)).toString(),
                    null)

                break
              }
            }
          }
        }
      }
    }
  }

  override fun showNotebookNotSyncedError() {
    editRequested = true
  }

  /**
   * Entering from the rich-text editor first sets inEditMode and redraws. A user already editing
   * with a draft only runs the action; without a draft the setup is done again. On a tablet the
   * editor gets focus and keyboard and the skittle hides. The lock is asked for when PendingLock
   * allows and no changes are pending; a missing draft is loaded by runWhenSaved, which runs the
   * action later. isUserEditing is set true last.
   */
  open fun startEditing(runAfterEditing: Runnable?, fromRte: Boolean) {
    LOG.debug("startEditing()", null)

    if (fromRte && !inEditMode) {
      LOG.debug("startEditing(): entering edit mode", null)
      inEditMode = true
      if (isUserEditing) {
        updateEditSkittleAppearance()
      }
      refreshView()
    }

    if (isUserEditing) {
      LOG.debug("startEditing(): mIsUserEditing is true, exiting method", null)

      if (draft != null) {
        runAfterEditing?.run()
        return
      }

      LOG.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really " +
          "messed up state, lets redo this", null)
    }

    if (mActivity is TabletMainActivity) {
      val setFocusTask = Runnable {
        if (isAttachedToActivity() && !mActivity.isSoftKeyboardVisible) {
          composer.requestFocusWithKeyboard(false)
          (mActivity as TabletMainActivity).showKeyboard(true)
        }

        editSkittle?.hide()
      }

      if (DisplayUtils.isMainThread())
        setFocusTask.run()
      else
        mHandler.post(setFocusTask)
    }

    if (pendingRunnable.canAcquireLock && !hasPendingChanges) {
      LOG.debug("startEditing(): Can acquire note lock. Acquiring note lock ...", null)
      SyvoTroManager.forAccount(account).acquireLock(noteGuid, isLinkedNotebook, isBusinessNote, syvoTroListener)
    }

    if (draft == null) {
      LOG.debug("startEditing(): draft is null, loading draft", null)
      runWhenSaved(runAfterEditing)
    } else {
      runAfterEditing?.run()
    }

    setIsUserEditing(true, false, false)
  }

  /**
   * Once saved, a note still in edit mode asks for the lock again unless this device already holds
   * it.
   */
  override fun onNoteSaved() {
    if (inEditMode) {
      LOG.debug("lock:onResume() in edit mode, lets try to lock", null)

      tryToAcquireLock(false)
    } else {
      LOG.debug("lock:onResume() no need to lock (yet)", null)
    }
  }

  /**
   * Updates the note header with the portraits of the users in the list.
   */
  open fun onAwarenessChanged(list: List<UserInfo>) {
    LOG.debug(
        StringHelper.newBuilder("###### awarenessChange portraits = ").append(list.size).toString(),
        null)
    noteHeader.updatePortraitData(list.toMutableList(), noteGuid)
  }

  /**
   * Clears inEditMode, hides the keyboard when the composer had focus, clears the selection and
   * resets editability: a Uno editor becomes non-editable, any other stays editable unless
   * read-only and loses focus. Ends with isUserEditing false and the title refreshed.
   */
  override fun exitEditMode() {
    super.exitEditMode()
    LOG.debug("exitEditMode()", null)

    inEditMode = false

    if (composer != null) {
      if (composer.hasFocus() && mActivity != null && mActivity.isSoftKeyboardVisible) {
        LOG.debug("exitEditMode(): hide Keyboard", null)
        KeyboardUtils.hideKeyboard(mActivity, composer)
      }

      composer.setSelection(null)
      composer.setEditable(!composer.isUnoEditor && !isReadOnly())

      if (composer.isUnoEditor) {
        composer.setUnoEditable(false)
      } else {
        composer.blur()
      }

      composer.setShowKeyboardOnResume(false)
    }

    setIsUserEditing(false, false, false)
    refreshTitle()
  }

  /**
   * Tablets use their own layout.
   */
  override fun getLayoutResId(): Int {
    return if (DisplayUtil.isTablet())
      R.layout.ce_new_note_layout_tablet
    else
      R.layout.ce_new_note_layout
  }

  /**
   * Skittle taps start editing from the rich-text path; a version view only hides the skittle.
   */
  open fun startEditMode() {
    if (this !is VersionDetailFragment) {
      startEditing(null, true)
    } else {
      editSkittle?.hide()
    }
  }

  /**
   * Builds a full-page clip of the note's source URL from row 0 of the note cursor, with the
   * linked notebook guid for linked notes. On phones the activity's intent is relaunched as the
   * note view activity and editing ends; s goes with the note guid to withNotebookName.
   */
  override fun clipNoteToWeb(s: String) {
    val clip = UrlClip(
        account,
        noteHelper!!.getTitle(0),
        noteHelper!!.getGuid(0),
        if (isLinkedNotebook) noteHelper!!.getLinkedNotebookGuid(0) else null,
        ClipTask.ClipMode.FULL_PAGE,
        noteHelper!!.getNoteUrl(0))
    WebClipUtils.setContentClass(account, clip, ContentClass.CLIPPER)

    if (!DisplayUtil.isTablet()) {
      val intent = mActivity.intent
      POfflineNoteAdapter.instance.prepareIntent(intent)
      intent.setClass(mActivity, if (DisplayUtil.isTablet()) TabletMainActivity::class.java else DrawerNoteViewActivity::class.java)
      startActivity(intent)
    }

    val clipRequest = ClipDraftThread.ClipRequest(mActivity, account)
    clipRequest.withSource(noteHelper!!.getTitle(0))
    clipRequest.withNotebookName(noteHelper!!.getGuid(0), isLinkedNotebook, s)
    clipRequest.fromUrl(noteHelper!!.getNoteUrl(0))

    if (!DisplayUtil.isTablet()) {
      onFinishEditing()
    }
  }

  /**
   * Opens the URI through URIBrokerActivity with request 120. brokerOpened makes the note
   * read-only while away, and isDragging is cleared so only a save reported in the meantime
   * triggers the link refresh on return.
   */
  open fun openUri(uri: Uri) {
    brokerOpened = true
    isDragging = false
    isStartingActivity = true
    startActivityForResult(Intent(Intent.ACTION_VIEW, uri, appContext, URIBrokerActivity::class.java), 120)
  }

  /**
   * From the rich-text path a progress dialog shows first. A dirty note is saved, or with
   * isSaveDraft a writable note's draft is stored; then the existing lock is refreshed with the
   * stored token and revision, and RteConversionListener passes the result to the callback.
   */
  protected open fun acquireSyvoTro(fromRTE: Boolean, isSaveDraft: Boolean, callback: OnSuccessCallback) {
    if (fromRTE) {
      mActivity.runOnUiThread(this::showProgressDialog)
    }

    if (!isSaveDraft && isDirty()) {
      saveNote2(false, false)
    } else if (isSaveDraft && !isReadOnly()) {
      saveDrafts2(false, false, null, true)
    }

    SyvoTroManager.forAccount(account).refreshLock(
        noteGuid, isLinkedNotebook, syvoTroToken, syvoTroRevision, isBusinessNote,
        RteConversionListener(callback))
  }

  /**
   * Pending changes block this. A user who is editing gets the note loaded if needed; otherwise
   * editing begins.
   */
  override fun finishEditing() {
    if (hasPendingChanges) {
      return
    }

    if (isUserEditing) {
      loadNoteIfNeeded()
    } else {
      beginEditing(true)
    }
  }

  /**
   * Reads NEW_NOTE_SKIP_VIEW_MODE from the host intent on every call and caches it in isLoading;
   * without an intent the last cached value is returned.
   */
  override fun isSaveEnabled(): Boolean {
    if (hostActivity != null && hostActivity.intent != null) {
      isLoading = hostActivity.intent.getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false)
    }

    return isLoading
  }

  /** The screen is left: a note changed in the editor, or given a title, is saved. */
  override fun onExit() {
    super.onExit()
    // Saves with replace only when a draft exists and the note changed, edits are pending or the
    // title differs from the stored one, e.g. a title changed from "B" to "A" is saved.
    if (draft != null && (isNoteModified() || hasPendingEdits() || !TextUtils.equals(getTitleText(), noteTitle ?: ""))) {
      saveDraft(false, true, null)
    }
  }

  /**
   * Stores the note with replace and no sync; LockTimeoutListener gets the result.
   */
  override fun handleBack() {
    LOG.debug("lock:handleSyvoTroTimeout()", null)

    saveIntermediate2(true, false, LockTimeoutListener(this))
  }

  /**
   * A CardscanNoteFragment never edits here, whatever the read-only state.
   */
  override fun isEditingSupported(): Boolean {
    return !isReadOnly() && (this as Any) !is CardscanNoteFragment
  }

  /**
   * The scroll view accepts URI-list drops (webViewShortEventListener) and the composer plain-text
   * drops (longEventListener).
   */
  override fun onNoteLoaded() {
    scrollView?.let {
      DragDropHelper.setupDropTarget(it, webViewShortEventListener, arrayOf("text/uri-list"))
    }

    DragDropHelper.setupDropTarget(composer, longEventListener, arrayOf("text/plain"))
  }

  /**
   * Recomputes the menu; in NewNoteActivity on a tablet or large screen in landscape, with
   * postComposerUpdate set, DelayedComposerRunnable runs on the composer 100 ms later.
   */
  override fun refreshToolbarMenu() {
    super.refreshToolbarMenu()
    updateMenuState()
    if (hostActivity is NewNoteActivity) {
      if ((DisplayUtil.isTablet() || DisplayUtil.isLargeScreen2())
          && mActivity.isLandscape() && postComposerUpdate) {
        composer.postDelayed(DelayedComposerRunnable(this), 100L)
      }
    }
  }

  override fun handleActivityResult(resultCode: Int, data: Intent?) {
    // A result that changed the notebook enters editing first and runs the base handling as the
    // after-editing action; an OK result must carry data.
    if (resultCode == Activity.RESULT_OK && data!!.getBooleanExtra("NB_CHANGED", false)) {
      startEditing(object : Runnable {
        override fun run() {
          super@CeNoteFragment.handleActivityResult(resultCode, data)
        }
      }, false)
    } else {
      super.handleActivityResult(resultCode, data)
    }
  }

  override fun isRecordingSupported(): Boolean {
    // Each call applies editability, keeping a Uno editor read-only, and then reports recording as
    // supported.
    updateEditability(false)

    return true
  }

  @Throws(Exception::class)
  override fun applyEdits(contentToParse: String) {
    // Edits are encoded in the command format of the editor in use.
    if (composer.isUnoEditor) {
      composer.sendCommand(contentEncoder.encodeUno(contentToParse))
    } else {
      composer.sendCommand(contentEncoder.encodeCe(contentToParse))
    }
  }

  protected open fun lockNote(offline: Boolean, fromUserAction: Boolean, callback: OnSuccessCallback) {
    try {
      // A user action acquires a fresh lock; otherwise the existing lock is refreshed through
      // acquireSyvoTro. Any exception only shows a toast.
      if (fromUserAction) {
        SyvoTroManager.forAccount(account).acquireLock(noteGuid, isLinkedNotebook, isBusinessNote, RteLockListener(this, offline, callback))
      } else {
        acquireSyvoTro(offline, false, callback)
      }
    } catch (e: Exception) {
      ToastUtils.show(R.string.convert_rte_failed_lock)
    }
  }

  protected open fun trackRteEvent(label: String) {
    // Sends the RTE event with NoteIdParams and a single space as value.
    Tracker.trackWithParams("RTE", label, " ", NoteIdParams(this))
  }

  open fun showDecryptDialog(
      attachmentInfo: JSONObject,
      hint: String,
      quiz: String,
      callback: String
  ) {
    // The crypt info and the request with quiz, callback and hint are stored before dialog 3410 is
    // built from them.
    contentEncoder.setCryptInfo(attachmentInfo)
    decryptionRequest = DecryptionRequest(quiz, callback, hint)
    showDialog(3410)
  }

  /**
   * Dialog 3428 is not built while changes are pending (null is returned); other ids go to the
   * base class.
   */
  override fun buildDialog(id: Int, flags: Int): Dialog? {
    if (id == 3428) {
      if (hasPendingChanges) {
        return null
      }

      return this.createNoteInUseDialog(id)
    }

    return super.buildDialog(id, flags)
  }

  /**
   * A linked notebook needs its owner's id and URL prefix, fetched by NoteLinkAsyncTask; an error,
   * missing info or owner id 0 shows the failure toast, and nothing happens once detached. A
   * personal note builds the link from this account's user id and URL prefix at once. Any
   * exception during setup shows the toast too.
   */
  protected open fun copyNoteLink() {
    try {
      Tracker.trackEvent("internal_android_context", "NewNoteFragment", "copy_note_link", 0L)

      val noteNoteEvernoteGuid = noteHelper!!.getGuid(0)
      val userId = account.userId
      val noteStoreUrl = account.info.webApiUrlPrefix
      if (isLinkedNotebook) {
        val linkedNBGuid = noteHelper!!.getLinkedNotebookGuid(0)
        NoteLinkAsyncTask(account, linkedNBGuid, object : TaskCallback<Any?> {
          override fun onResult(e: Exception?, data: Any?) {
            val info = data as LinkedNotebookInfo?

            if (isAttachedToActivity()) {
              try {
                if (e != null) {
                  LOG.error("result", e)
                  ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                } else if (info == null) {
                  LOG.error("notebook info is null noteguid= " + noteNoteEvernoteGuid
                      + " linkedNBGuid=" + linkedNBGuid, null)
                  ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                } else if (info.ownerUserId == 0) {
                  ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                  LOG.error("could not get owner userid noteguid= " + noteNoteEvernoteGuid
                      + " linkedNBGuid=" + linkedNBGuid, null)
                } else {
                  ClipboardUtils.copyToClipboard(LinkUtils
                      .buildNoteLink(noteNoteEvernoteGuid, "" + info.ownerUserId,
                          info.linkedNotebook.getWebApiUrlPrefix()), true)
                }
              } catch (ex: Exception) {
                LOG.error("result", e)
                ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
              }
            }
          }

          override fun onCancelled() {}
        }).start()
      } else {
        ClipboardUtils.copyToClipboard(LinkUtils.buildNoteLink(noteNoteEvernoteGuid, "" + userId, noteStoreUrl), true)
      }
    } catch (ex: Exception) {
      ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
    }
  }

  /**
   * Copies the note, under the guid UpdateGuidLocks reports for it, to the target notebook,
   * workspace or space on the thread pool. The success toast names the target and whether it is a
   * space or a notebook; without a target name a plain done toast shows, and an error shows the
   * create-error toast.
   */
  protected open fun duplicateNote(
      targetNotebookGuid: String?,
      targetLinked: Boolean,
      targetName: String?,
      workspaceGuid: String?,
      spaceGuid: String?
  ) {
    DuplicateNoteAsyncTask(this, UpdateGuidLocks.getInstance().getUpdateGuid(account, noteGuid), notebookGuid,
        isLinkedNotebook, targetNotebookGuid, targetLinked, workspaceGuid, spaceGuid,
        object : TaskCallback<Any?> {
          override fun onCancelled() {
            LOG.debug("cancelled - called", null)
          }

          override fun onResult(e: Exception?, data: Any?) {
            if (isAttachedToActivity()) {
              if (e != null) {
                ToastUtils.showMessageWithGravity(R.string.create_error, Toast.LENGTH_SHORT, 0)
              } else if (data != null) {
                if (targetName == null) {
                  ToastUtils.showMessageWithGravity(R.string.done, Toast.LENGTH_SHORT, 0)
                } else {
                  // A workspace or space target means the copy went to a space.
                  val toSpace = !(TextUtils.isEmpty(workspaceGuid) && TextUtils.isEmpty(spaceGuid))
                  if (toSpace) {
                    Tracker.trackAction("SPACE", "copy_note", "copy_note_success", null)
                  }
                  val fragment: Fragment = this@CeNoteFragment
                  ToastUtils.showText(fragment.getString(R.string.note_duplicated, targetName,
                      fragment.getString(if (toSpace) R.string.spaces else R.string.notebook)),
                      Toast.LENGTH_SHORT)
                }
              }
            }
          }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
  }

  /**
   * Runs posted on the main thread. The composer's editability follows isEditable and stays off
   * for the Uno editor unless ignoreUnoEditor. The title is focusable unless the note locks it; in
   * a space only owners and content managers keep it, role 0 meaning no space role, and a note on
   * the space's restricted list loses it.
   */
  open fun updateEditability(ignoreUnoEditor: Boolean) {
    mHandler.post(object : Runnable {
      override fun run() {
        val isEditable = isEditable()
        if (ignoreUnoEditor) {
          composer.setEditable(isEditable)
        } else {
          composer.setEditable(!composer.isUnoEditor && isEditable)
        }

        var titleFocusable = !noteAttributes.titleLocked
        // In a space only owners and content managers may edit the title.
        if (titleFocusable) {
          val role = SpaceRepository().getSpaceRole(noteGuid).getOrDefault(0) as Int
          if (role != 0) {
            titleFocusable = role == SpaceRole.OWNER.ordinal || role == SpaceRole.MANAGER_CONTENT.ordinal
          }
        }
        if (titleFocusable) {
          @Suppress("UNCHECKED_CAST")
          val restricted = SpaceRepository().getRestrictedNoteGuids(currentSpaceGuid)
              .getOrDefault(Collections.emptyList<String>()) as List<String>?
          if (restricted != null) {
            titleFocusable = !restricted.contains(noteGuid)
          }
        }
        titleView.setFocusable(titleFocusable)
        titleView.setFocusableInTouchMode(titleFocusable)
        updateEditSkittleAppearance()
      }
    })
  }

  override fun minusNoteAttachmentSize(guid: String, size: Long) {
    super.minusNoteAttachmentSize(guid, size)
  }

  @Throws(IOException::class)
  open fun getTempPath(): String {
    // Creates an empty note_*.tmp file in the activity's cache folder and returns its path.
    return noteFileStore.createTempPath()
  }

  override fun onEditTextReset(editText: EditText) {
    // Outside edit mode the keyboard is hidden for the reset field before the base class resets
    // it.
    if (!inEditMode) {
      LOG.debug("onCancelDecryptDialog(): hide Keyboard", null)
      KeyboardUtils.hideKeyboardWithToken2(mActivity, editText.windowToken, 0)
    }

    super.onEditTextReset(editText)
  }

  open fun getTrackingParams(): Map<TrackingParamKey, String> {
    return NoteIdParams(this)
  }

    private var alertDialog: AlertDialog? = null

    /**
     * Handles sync broadcasts that concern the open note.
     */
    override fun onBroadcastReceived(context: Context, intent: Intent): Boolean {
        LOG.verbose("handleSyncEvent()::start::mbExited=$mbIsExited action=" + intent.action, null)
        // Nothing is handled once detached or exited, or before the note cursor exists; false is
        // returned without asking the base class.
        if (!isAttachedToActivity || mbIsExited || noteHelper == null) {
            return false
        }
        val action = intent.action
        if ("com.obnevio.action.CHUNK_DONE" == action && !isNewNote) {
            val guid1 = linkedNotebookGuid
            val guid2 = intent.extras!!.getString("linked_notebook_guid")
            LOG.debug("handleSyncEvent(): Chunk Done: $guid1 / $guid2", null)
            // The chunk concerns this note when neither side has a linked notebook guid or both
            // are equal, e.g. a personal note and a personal chunk (both null) match. A resumed
            // screen refreshes at once; a paused one sets isDragging so onResume refreshes.
            if ((guid1 == null && guid2 == null) || (guid1 != null && guid1 == guid2)) {
                if (isResumed) {
                    asyncRefreshNote("Action Chunk Done containing this notebook, so update", true)
                } else {
                    // don't refresh when the tab is not resumed
                    isDragging = true
                }
                LOG.debug("handleSyncEvent(): Action Chunk Done containing this notebook, so update", null)
            } else {
                LOG.debug("handleSyncEvent(): Action Chunk Done NOT containing this notebook, so don't update", null)
            }
        }
        val guid = intent.getStringExtra("guid")
        if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {
            // Saves with note_type 3 are ignored.
            if (3 == intent.getIntExtra("note_type", 0)) {
                return false
            }
            if (noteGuid == null) {
                return false
            }
            // A save of this note, or of its old guid, after a link was opened marks a refresh for
            // the return; a save while the activity is below STARTED marks one for onResume.
            if (brokerOpened && (TextUtils.equals(guid, noteGuid) || noteGuid == intent.getStringExtra("old_guid"))) {
                LOG.debug("Note $noteGuid was saved after opening a noteLink", null)
                isDragging = true
            }
            if (!mActivity.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                if (TextUtils.equals(guid, noteGuid)) {
                    LOG.debug("Note $noteGuid was saved outside (e.g.in widget), while activity was in pause", null)
                    isDragging = true
                }
            }
        } else if ("com.obnevio.action.NOTE_UPLOADED" == action) {
            val new_guid = intent.getStringExtra("guid")
            val old_guid = intent.getStringExtra("old_guid")
            val notebookGuid = intent.getStringExtra("notebook_guid")
            // Runs when checkUploadedGuid emits true or false; a still-local note reloads and the
            // notebook guid from the broadcast is kept.
            checkUploadedGuid(old_guid, new_guid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(io.reactivex.functions.Consumer {
                if (isNewGuidMode()) {
                    reloadNote()
                }
                this@CeNoteFragment.notebookGuid = notebookGuid
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION)
        } else if (TextUtils.equals(guid, noteGuid)) {
            // The remaining actions count only for this note's guid: reminder and internal updates
            // refresh when a newer version is stored and no edits are pending, CONTENT_DONE forces
            // the refresh unless edits are pending.
            if ("com.obnevio.action.REMINDER_UPDATED" == action) {
                asyncRefreshNote(action, false)
            } else if ("com.obnevio.action.CONTENT_DONE" == action) {
                // The note's content came down (after its metadata, which refreshed the note's
                // row): the open note is reloaded unless it holds unsaved edits.
                if (TextUtils.equals(guid, noteGuid) && !hasPendingEdits()) {
                    asyncRefreshNote(action, true)
                }
            } else if ("com.obnevio.action.NOTE_UPDATED_INTERNAL" == action) {
                if (TextUtils.equals(guid, noteGuid)) {
                    asyncRefreshNote(action, false)
                }
            }
        }
        return super.onBroadcastReceived(context, intent)
    }

    override fun createEditorListener(): DraftSource {
        return DraftState(this)
    }

    override fun requestEditorFocus() {
        // Focus moves from the title into the editor.
        composer.requestFocusFromTitle()
    }

    protected fun getSendIcon(): Drawable {
        // While changes are pending the published send icon is used as is; otherwise the send icon
        // is tinted gray in trash and green elsewhere.
        return if (hasPendingChanges) {
            resources.getDrawable(R.drawable.redesign_vd_note_send_published, null)
        } else {
            val drawable = DrawableCompat.wrap(appContext.resources.getDrawable(R.drawable.redesign_vd_note_send, null))
            DrawableCompat.setTint(drawable,
                                   if (isInTrash()) appContext.resources.getColor(R.color.icon_color_gray)
                                   else appContext.resources.getColor(R.color.icon_color_green))
            drawable
        }
    }

    public val attachments: ArrayList<Attachment>
        get() {
            // Returns the attachment list filled by addUnsavedResources; the export items
            // collected alongside are discarded.
            val figureAttachments = ArrayList<Attachment>()
            val notFigures = ArrayList<AttachmentExportAdapter.ExportItem>()
            addUnsavedResources(figureAttachments, notFigures)
            return figureAttachments
        }

    override fun updateMenuItem(menu: Menu, menuItem: MenuItem) {
        // A source URL counts only when it matches the platform's WEB_URL pattern.
        val isUrlSource = (noteHelper?.getSourceUrl(0) != null && android.util.Patterns.WEB_URL.matcher(noteHelper!!.getSourceUrl(0)).matches())
        // The space role is read blocking on the calling thread for every menu item;
        // hasEditorPermission holds without a role (null pair or role 0), for OWNER and for
        // MANAGER_CONTENT, so e.g. a read-only member loses duplicate, copy link, delete and work
        // chat.
        val info: Pair<Int, String>? = VelviTraNoteStore.getRoleAndSpaceIdByNote(VelviTraNoteStore(), noteGuid, null, 0x2).blockingFirst(Pair(0, ""))
        val hasEditorPermission = (info == null || info.first == 0 || SpaceRole.valueOf(info.first) == SpaceRole.OWNER || SpaceRole.valueOf(info.first) == SpaceRole.MANAGER_CONTENT)
        when (menuItem.itemId) {
            R.id.btn_save_n_continue, R.id.discard -> {
                menuItem.isEnabled = isSaveAndContinueEnabled2()
                menuItem.isVisible = !isInTrash()
            }
            R.id.ce_command -> menuItem.isVisible = AppComponents.features().isCeCommandEnabled() && !isInTrash()
            R.id.clip_again -> {
                menuItem.isVisible = isUrlSource
                menuItem.isEnabled = !isReadOnly() && !isEditingDisabled() && !isInTrash()
            }
            R.id.convert_note_to_pdf -> menuItem.isVisible = this is SuperNoteFragment
            R.id.duplicate -> {
                // Enabled, then shown like copy_note_link
                menuItem.isEnabled = true
                menuItem.isVisible = !isInTrash() && hasEditorPermission
            }
            R.id.copy_note_link ->{
                menuItem.isVisible = !isInTrash() && hasEditorPermission
            }
            R.id.crash_web_view -> menuItem.isVisible = AppPreferences.TestPreferences.showCeCrashButton.value()
            R.id.create_summary -> {
                actionMenuItem = menuItem
                refreshSummaryMenuItem()
            }
            R.id.create_template -> {
                if (isInTrash()) {
                    menuItem.isVisible = false
                } else {
                    io.reactivex.Single.create(TemplateCheckOnSubscribe(this))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(MenuItemUpdateConsumer(this, menuItem), MenuItemErrorConsumer(this, menuItem))
                }
            }
            R.id.create_shortcut, R.id.remove_shortcut -> {
                // Add shows for a note that is no shortcut yet, remove for one that is.
                val shortcuts = account.shortcuts().apply { load(false) }.getShortcutMap()
                // Shortcuts are keyed by the NOTE type value, an underscore and the guid; create
                // shows when the key is absent and remove when it is present, e.g. key present →
                // remove visible, create hidden.
                val isShortcut = shortcuts.containsKey("${ItemType.NOTE.value}_$noteGuid")
                menuItem.isVisible = !isInTrash() && isShortcut == (menuItem.itemId == R.id.remove_shortcut)
                if (!isInTrash()) {
                    super.updateMenuItem(menu, menuItem)
                    updateRightDrawerMenu()
                }
            }
            R.id.create_android_shortcut, R.id.hdr_btn_settings, R.id.note_permissions, R.id.share -> {
                menuItem.isVisible = !isInTrash()
                if (!isInTrash()) {
                    super.updateMenuItem(menu, menuItem)
                }
            }
            R.id.delete -> {
                menuItem.isVisible = !isInTrash() && hasEditorPermission
                if (!isInTrash()) {
                    if (this.isNewNote) {
                        menuItem.isEnabled = true
                    } else {
                        super.updateMenuItem(menu, menuItem)
                    }
                }
            }
            R.id.export_note_to_et -> {
                menuItem.isVisible = canShareNote()
                if (menuItem.isVisible) {
                    // Export is enabled when the note is not blocked for export and
                    // save-and-continue is off.
                    menuItem.isEnabled = !AppComponents.accountManager().currentAccount().noteHelper().isExportBlocked(noteGuid, false) && !isSaveAndContinueEnabled2()
                }
            }
            R.id.export_res -> menuItem.isVisible = (composer as RichTextComposerCe).attachments.getCount() > 0 && !AppComponents.features().isResourceExportDisabled()
            R.id.expunge_note -> {
                if (isInTrash()) {
                    if (isLinked) {
                        menuItem.isVisible = notePermissions?.noExpungeNote != true
                    } else {
                        menuItem.isVisible = notePermissions?.noExpungeNote != true
                    }
                } else {
                    menuItem.isVisible = false
                }
            }
            R.id.fit_to_screen -> menuItem.isVisible = false
            // The repair item needs the rich-text editor and the remote rte_show_repair_menu flag,
            // true by default.
            R.id.fix_rte_note -> menuItem.isVisible = (isRteNote() && ConfigManager.getInstance().getConfig("rte_show_repair_menu", true))
            R.id.full_screen -> {
                val mainActivity = mActivity
                menuItem.isVisible = mainActivity is TabletMainActivity && !(mainActivity as TabletMainActivity?)!!.isFullScreen()
                val mainActivity1 = mActivity
                menuItem.isVisible = mainActivity1 is MainActivity && !((DisplayUtil.isTablet() || DisplayUtil.isLargeScreen()) && mainActivity1.isLandscape())
            }
            R.id.full_screen_off -> {
                val mainActivity = mActivity
                menuItem.isVisible = mainActivity is TabletMainActivity && (mainActivity as TabletMainActivity?)!!.isFullScreen()
                val mainActivity1 = mActivity
                menuItem.isVisible = mainActivity1 is MainActivity && (DisplayUtil.isTablet() || DisplayUtil.isLargeScreen()) && mainActivity1.isLandscape()
            }
            R.id.goto_source -> menuItem.isVisible = isUrlSource
            R.id.goto_note_version_list -> {
                // Only the owner of a personal note in the rich-text editor sees the version list;
                // a lookup error hides it.
                if (noteGuidText != null) {
                    var isNoteOwner = false
                    try {
                        val type = getAccount().noteHelper().getNoteSourceType(noteGuidText)
                        isNoteOwner = type === NoteListCursor.NoteSourceType.PERSONAL
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    LOG.debug("###### goto_note_version_list isNoteOwner = $isNoteOwner,,,isRteNote = ${isRteNote()}", null)
                    menuItem.isVisible = isNoteOwner && isRteNote()
                } else {
                    menuItem.isVisible = false
                }
            }
            R.id.redo_btn, R.id.undo_btn -> {
                super.updateMenuItem(menu, menuItem)
                // The floating undo/redo buttons copy the item's enabled state; the item itself
                // shows only while a writable note is being edited.
                if (menuItem.itemId == R.id.undo_btn) {
                    if (undoButton != null) {
                        undoButton!!.isEnabled = menuItem.isEnabled
                    }
                } else {
                    if (redoButton != null) {
                        redoButton!!.isEnabled = menuItem.isEnabled
                    }
                }
                menuItem.isVisible = menuItem.isVisible && isUndoRedoEnabled()
            }
            R.id.restore_note -> menuItem.isVisible = isInTrash()
            R.id.search_in_note -> menuItem.isVisible = AppComponents.features().isEnabled(FeatureFlags.Feature.IN_NOTE_SEARCH, getAccount()) && !isInTrash()
            R.id.simplify_formatting -> menuItem.isVisible = !isReadOnly() && !isEditingDisabled() && !isInTrash()
            R.id.slideshow -> {
                // Counts images and videos without an ink signature; the slideshow shows with at
                // least one and outside trash, and is enabled once the note has loaded.
                var count = 0
                val iterator: kotlin.collections.Iterator<*> = (composer as RichTextComposerCe).attachments.iterator()
                while (iterator.hasNext()) {
                    val attachment = iterator.next() as DraftResource
                    val mime = attachment.mMime
                    if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/")) && attachment.mInkSignature == null) {
                        ++count
                    }
                }
                menuItem.isVisible = count > 0 && !isInTrash()
                menuItem.isEnabled = noteLoaded
            }
            R.id.note_view_send -> {
                menuItem.isEnabled = true
                // The send item hides in edit mode.
                menuItem.isVisible = !inEditMode
                menuItem.icon = getSendIcon()
            }
            R.id.note_view_share -> {
                // Share shows when sharing is on and the note is outside trash. It is enabled only
                // for owners: first by the host intent's CO_SPACE_ROLE (OWNER when absent), then
                // disabled for a space note whose queried role is not OWNER; both lookups block.
                if (ShareDispatcher.getInstance().isShareEnabled()) {
                    menuItem.isVisible = !isInTrash()
                    if (!isInTrash()) {
                        super.updateMenuItem(menu, menuItem)
                    }
                } else {
                    menuItem.isVisible = false
                }
                getHostActivity()?.let {
                    menuItem.isEnabled = it.intent.getIntExtra("CO_SPACE_ROLE", SpaceRole.OWNER.role) == SpaceRole.OWNER.role
                }
                if (VelviTraNoteStore().hasNote(noteGuidText).blockingFirst(false) == true) {
                    val roleAndSpace: Pair<Int, String> = VelviTraNoteStore().queryRoleAndSpaceId(noteGuidText, getAccount().getUserId().toString()).blockingFirst()
                    if (roleAndSpace.component1() != null && roleAndSpace.component1() != SpaceRole.OWNER.role) {
                        menuItem.isEnabled = false
                    }
                }
            }
            R.id.note_view_work_chat -> {
                menuItem.isVisible = !isInTrash() && hasEditorPermission
                if (!isInTrash()) {
                    super.updateMenuItem(menu, menuItem)
                }
            }
            else -> super.updateMenuItem(menu, menuItem)
        }
    }

    val username: String
        get() = account.info().getUsername()

    val shareActivity: Activity?
        get() = super.getHostActivity()

    override fun getEditorToolbar(): ContentClass {
        val current = draft
        return if (current == null) ContentClass.DEFAULT else current.getNote().getContentClass()
    }

    /**
     * Snapshot of the options menu for the right drawer. PDF, export, context, stats and version
     * items are also disabled in trash when shouldAutoTitle; shortcut, template and summary items
     * carry their current titles and state; undo/redo hide for read-only notes and card scans;
     * delete and work chat are disabled for read-only space members per the host intent.
     */
    val menuItemStates: ArrayList<RightDrawerCeMenuActivity.MenuItemState>
        get() {
            val menuItems = ToolbarUtils.getMenuItems(optionsMenu)
            val ret = ArrayList<RightDrawerCeMenuActivity.MenuItemState>(menuItems.size)
            menuItems.forEach {
                val state = RightDrawerCeMenuActivity.MenuItemState(it)
                when (it.itemId) {
                    R.id.convert_note_to_pdf, R.id.export_res, R.id.context, R.id.note_stats, R.id.goto_note_version_list->{
                        if (shouldAutoTitle()) {
                            state.enabled = it.isEnabled && !isInTrash()
                        } else state.enabled = it.isEnabled
                    }
                    R.id.create_shortcut, R.id.remove_shortcut -> {
                        state.labelOverride = it.title.toString()
                        state.enabled = it.isEnabled
                        state.visible = it.isVisible
                    }
                    R.id.create_template -> {
                        state.labelOverride = it.title.toString()
                        state.labelOverride = it.title.toString()
                        state.enabled = it.isEnabled
                        state.visible = it.isVisible
                    }
                    R.id.create_summary -> {
                        state.labelOverride = it.title.toString()
                        state.enabled = it.isEnabled
                        state.visible = it.isVisible
                    }
                    R.id.fit_to_screen -> {
                        state.labelOverride = it.title.toString()
                    }
                    R.id.redo_btn, R.id.undo_btn -> {
                        state.visible = !isReadOnly() && this !is CardscanNoteFragment
                    }
                    R.id.delete ->{
                        getHostActivity()?.let {
                            state.enabled = it.intent.getIntExtra("CO_SPACE_ROLE", SpaceRole.OWNER.role) != SpaceRole.MEMBER_READ.role
                        }
                    }
                    R.id.note_view_work_chat ->{
                        state.visible = !it.isVisible && it.isEnabled && !isInTrash()
                        getHostActivity()?.let {
                            state.enabled = it.intent.getIntExtra("CO_SPACE_ROLE", SpaceRole.OWNER.role) != SpaceRole.MEMBER_READ.role
                        }
                    }
                }
                ret.add(state)
            }
            return ret
        }

    override fun refreshContent() {
        refreshNoteFromServer2()
    }

    override fun getTimestamp(): Long {
        // Once the composer's content is loaded this is its total attachment length, 0 without
        // attachments; before that attachmentsSize.
        return if (composer != null && (composer as RichTextComposerCe).isContentLoaded) {
            LOG.debug("USE*** richtextcomposer attachment size " + if ((composer as RichTextComposerCe).attachments != null) (composer as RichTextComposerCe).attachments.getTotalLength() else 0L, null)
            if ((composer as RichTextComposerCe).attachments != null) (composer as RichTextComposerCe).attachments.getTotalLength() else 0L
        } else {
            LOG.debug("USE*** newnotefragment attachment size $attachmentsSize", null)
            attachmentsSize
        }
    }

    /**
     * Kept so onDestroy can unregister the receiver registered in onCreate.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null

    /**
     * Set from the host intent's pad-land activity flag in onCreateView.
     */
    private var isReadOnly2: Boolean = false

    override fun onActivityResult(req: Int, result: Int, data: Intent?) {
        // The editor gets its focus back first, except when the right drawer chose full-screen-off
        // or returned no data. Request codes: 4 notebook picker for duplicating, 928 form dialog,
        // 1002 and 1003 template gallery, 120 URI broker, 118 right drawer; any other goes to
        // super.
        if (req != 118 || data != null && data.getIntExtra("item_id", 0) != R.id.full_screen_off) {
            composer?.restoreEditorFocusIfNecessary2()
        }
        when (req) {
                // The target name falls back to the space name. Without a draft the copy starts at
                // once; otherwise the note is saved first, and a save result with status 2 also
                // closes the dialog and copies.
                4 -> if (result == Activity.RESULT_OK && data != null) {
                    val rawGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val isNbCreatedAndLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                    var nbName = data.getStringExtra("EXTRA_NB_TITLE")
                    if (TextUtils.isEmpty(nbName)) {
                        nbName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                    }
                    val spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                    val coNnbGuid = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")

                    if (draft == null) {
                        duplicateNote(rawGuid, isNbCreatedAndLinked, nbName, spaceId, coNnbGuid)
                    } else {
                        val saveAction = Runnable {
                            duplicateNote(rawGuid, isNbCreatedAndLinked, nbName, spaceId, coNnbGuid)
                        }

                        saveNoteWithLock(
                                false,
                                saveAction,
                                object : DraftSaveCallback() {
                                    override fun onResult(saveResult: SaveResult?) {
                                        if (saveResult != null && saveResult.status == 2) {
                                            dismissDialog()
                                            saveAction.run()
                                        } else {
                                            super.onResult(saveResult)
                                        }
                                    }
                                }, R.string.saving_note
                        )
                    }
                }

                928 -> {
                    // data must carry the form response; it goes to the composer as a CE event.
                    val formDialogResponse = data!!.getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")
                    composer.onCeEvent(formDialogResponse)
                }

                1002 -> if (result == Activity.RESULT_OK && data != null) {
                    val activateAppCeEvent = data.getParcelableExtra<ActivateAppCeEvent>("TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP")
                    composer.onCeEvent(activateAppCeEvent)
                }

                1003 -> if (result == Activity.RESULT_OK && data != null) {
                    // A note result opens the new note in a fresh task, marked as a super note
                    // when it is one, and closes this screen; a space result opens the space and
                    // closes this screen; a missing or other result ends here.
                    val templateApplyResult = data.getSerializableExtra("TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT") as? TemplateApplyResult ?: return
                    if (templateApplyResult is TemplateNoteApplyResult) {
                        val result1 = templateApplyResult
                        val intent = Intent(context, ActivityIntents.ActivityRouter.noteViewActivity())
                        intent.putExtra("note_guid", result1.noteGuid)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

                        if (result1.isSuperNote) {
                            intent.putExtra("SOURCE", SNoteConstants.EXTRA_VALUE)
                        }

                        startActivity(intent)
                        if (getHostActivity() != null) {
                            getHostActivity().finish()
                        }
                    } else if (templateApplyResult is TemplateSpaceApplyResult) {
                        CooperationSpaceDetailActivity.launch(context,
                                templateApplyResult.spaceGuid,
                                templateApplyResult.spaceName, false)
                        if (getHostActivity() != null) {
                            getHostActivity().finish()
                        }
                    }
                }
            // Returning from a link: if a save marked a refresh meanwhile, the editor's note link
            // is reset and the view redrawn.
            120 -> if (isDragging) {
                LOG17.debug("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK", null)
                setCeNoteLink(null)
                refreshNoteLink()
                isDragging = false
            }
            118 -> if (data != null) {
                // Replays the item chosen in the right drawer; id 0 matches no item.
                performMenuItemClick(data.getIntExtra("item_id", 0))
            }
            else -> super.onActivityResult(req, result, data)
        }
    }

    override fun onConfigurationChanged(newConfiguration: Configuration) {
        super.onConfigurationChanged(newConfiguration)
        updateLayout()
    }

    /**
     * Registers for RxBus events and connectivity changes; onDestroy undoes both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getInstance().register(this)
        connectivityReceiver = ConnectivityReceiver()
        val filter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        mActivity.registerReceiver(connectivityReceiver, filter)
        PayWallDiscountUtils.initialize()
    }

    override fun onCreateDialog(id: Int): Dialog? =
        (super.onCreateDialog(id) ?: when (id) {
            3438 -> {
                val statsText = composer.statsText
                ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.note_stats)
                    .setMessage(Html.fromHtml(statsText))
                    .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                        }
                    }).setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface) {
                            dialog.dismiss()
                        }
                    }).create()
            }
            3439 ->
                ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.error) //Show the user generic error message.
                    .setMessage(R.string.render_error)
                    .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            onFinishEditing()
                        }
                    }).create()
            3440 ->
                (qzonePresenter as QzonePresenter).createDialog()
            3441 ->
                ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.note_still_loading_dlg_title)
                    .setMessage(R.string.note_still_loading_dlg_message)
                    .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            LOG17.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ", null)
                            dialog.dismiss()
                            composer.setContentLoadingState(5)
                        }
                    }).setNegativeButton(R.string.no, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            LOG17.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ", null)
                            dialog.dismiss()
                            onFinishEditing()
                        }
                    }).setCancelable(false)
                    .setOnKeyListener(object : DialogInterface.OnKeyListener {
                        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                                LOG17.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ", null)
                                dialog.dismiss()
                                composer.setContentLoadingState(5)
                                return true
                            }
                            return false
                        }
                    }).create()
            else -> null
        })

    /**
     * Captures the menu for later lookups and attaches find-in-note; when find mode is already on
     * at creation, as after a rotation, it opens again.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        optionsMenu = menu
        val findControl = searchListener
        if (findControl != null) {
            findControl.attachMenu(menu)
            if (isFinishing) {
                val itemId = findControl.findMenuItem
                if (itemId != null) {
                    findControl.openFindMode(itemId)
                } else {
                    LOG17.warn("No last known find in note item, cannot start find in note", null)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Saved flags are restored before the base view is built; the find control is created
        // after it because its constructor registers with the composer.
        if (savedInstanceState != null) {
            setIsUserEditing(savedInstanceState.getBoolean("CE_USER_IS_EDITING", false), true, false)
            inEditMode = savedInstanceState.getBoolean("CE_IN_EDIT_MODE", false)
            isFinishing = savedInstanceState.getBoolean("SI_IS_FINDING_IN_NOTE", false)
        }

        val rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        searchListener = FindInNoteControl(savedInstanceState)

        // A button click updates the skittle only while editing (pressed and refresh both true)
        // and then runs the menu item with the button's id.
        val l = View.OnClickListener { v ->
            updateEditSkittleAppearance(true, true)
            performMenuItemClick(v.id)
        }
        val onTouchListener = View.OnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_HOVER_ENTER -> {
                    updateEditSkittleAppearance(true, false)
                    false
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_HOVER_EXIT -> {
                    updateEditSkittleAppearance(false, true)
                    false
                }
                else -> false
            }
        }

        if (getHostActivity().intent != null) {
            isReadOnly2 = getHostActivity().intent.getBooleanExtra(
                    "intent_param_pad_land_fragment_to_activity_click", false)
        }

        audioPlayer = AudioController(rootView.findViewById<AudioPlayerUI>(R.id.audio_player), true)

        contentView2 = rootView.findViewById(R.id.undo_redo_container)
        undoButton = contentView2.findViewById(R.id.undo_btn)
        undoButton.setOnClickListener(l)
        undoButton.setOnTouchListener(onTouchListener)
        redoButton = contentView2.findViewById(R.id.redo_btn)
        redoButton.setOnClickListener(l)
        redoButton.setOnTouchListener(onTouchListener)

        val stub = rootView.findViewById<ViewStub>(R.id.rte_toast)

        editSkittle.setOnClickListener { startEditMode() }
        setupKeyListeners()

        val accountHelper = AppComponents.defaultAccount().noteHelper()
        // In a space, a content manager is told about paywall limits: the toast names quota, size
        // or count when exactly one applies, otherwise a general text. Resource-size limits count
        // as size limits. Example: only count limited → the count text; size and quota → the
        // general text.
        if (accountHelper.isInVelviTra(getCurrentNotebookGuid())) {
            val spaceRole: Int = VelviTraNoteStore().getRoleInSpaceByNote(noteGuid).blockingFirst(0)
            if (spaceRole == SpaceRole.MANAGER_CONTENT.role) {
                val paywall = accountHelper.getPaywallFlags(getCurrentNotebookGuid(), false)
                if (SpaceRoleFlags.isLimited(paywall) || paywall != 0) {
                    var isSize = SpaceRoleFlags.isSizeLimited(paywall)
                    if (SpaceRoleFlags.isResourceSizeLimited(paywall)) {
                        isSize = true
                    }
                    val isCount = SpaceRoleFlags.isCountLimited(paywall)
                    val isQuota = SpaceRoleFlags.isQuotaLimited(paywall)
                    var toastText = ""
                    if (isQuota && !isCount && !isSize) {
                        toastText = context!!.getString(R.string.space_paywall_note_ce_quota)
                    }
                    if (!isQuota && !isCount && isSize) {
                        toastText = context!!.getString(R.string.space_paywall_note_ce_size)
                    }
                    if (!isQuota && isCount && !isSize) {
                        toastText = context!!.getString(R.string.space_paywall_note_ce_num)
                    }
                    ToastUtils.showText(if (TextUtils.isEmpty(toastText)) context!!.getString(R.string.space_paywall_note_ce_multi) else toastText, 1)
                }
            }
        }

        return rootView
    }

    /**
     * The summary client is removed from the HTTP client and the receiver unregistered before the
     * base teardown; the bus registration and audio playback end after it.
     */
    override fun onDestroy() {
        HttpClient.getInstance().remove(SummaryClient::class.java)
        if (connectivityReceiver != null) {
            mActivity.unregisterReceiver(connectivityReceiver)
        }

        super.onDestroy()
        EventBus.getInstance().unregister(this)

        audioPlayer?.stop2()
    }

    override fun onPause() {
        // Stops the idle toolbar hiding and the auto-save before the base pause.
        mHandler.removeCallbacks(hideOnIdleRunnable)
        handlePause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        @NonNull permissions: Array<String>,
        @NonNull grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        composer?.restoreEditorFocusIfNecessary2()
    }

    /**
     * Clears the stopping flag, tracks a note view while changes are pending, and for non-linked
     * notes without pending changes hides the toolbar after 2 s idle. A refresh marked while
     * paused runs now, and the note's existence is checked through CeNoteStateNullCallback.
     */
    override fun onResume() {
        super.onResume()
        isStopping = false
        if (hasPendingChanges) {
            trackRteEvent("note_view")
        }

        updateLayout()
        refreshToolbarState()

        if (!hasPendingChanges && !isLinkedNote) {
            mHandler.removeCallbacks(hideOnIdleRunnable)
            mHandler.postDelayed(hideOnIdleRunnable, 2000L)
        }

        if (isDragging) {
            LOG17.debug("onResume(): mReloadOnResume = true", null)
            isDragging = false
            asyncRefreshNote("onResume(): postponed note refresh", false)
        }

        (asyncExecutor as NoteLoader).checkNoteExists(noteGuid ?: "", CeNoteStateNullCallback(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("CE_USER_IS_EDITING", isUserEditing)
        outState.putBoolean("CE_IN_EDIT_MODE", inEditMode)
        outState.putBoolean("SI_IS_FINDING_IN_NOTE", isFinishing)

        val findControl = searchListener
        if (findControl != null) {
            outState.putString("SI_FIND_IN_NOTE_SEARCH", findControl.searchTerm)
            outState.putInt("SI_CURRENT_WORD_INDEX", findControl.currentIndex)
            outState.putInt("SI_TOTAL_MATCHING_TERMS", findControl.totalMatches)
        }
    }

    /**
     * Reacts only to events for the space this note was opened from: member removal, space
     * deletion or end of sharing. A note that is modified or being edited is saved and copied to
     * the default notebook first, and access is handled as lost once the copy reports a result;
     * otherwise access is handled as lost at once.
     */
    @RxBusSubscribe
    @Keep
    fun onWebSocketVelviTra(bean: WebSocketVelviTraBean) {
        if (TextUtils.isEmpty(velviTraId) || bean.spaceId != velviTraId) return
        val actionType = bean.type
        if (actionType == WebSocketVelviTraBean.REMOVE_MEMBER
                || actionType == WebSocketVelviTraBean.DELETE_SPACE
                || actionType == WebSocketVelviTraBean.STOP_SHARE_SPACE) {

            if (isNoteModified() || inEditMode || isUserEditing) {
                saveIntermediate2(false, true, object : Draft.SaveCallback {
                        override fun onComplete() {
                        DuplicateNoteAsyncTask(this@CeNoteFragment, UpdateGuidLocks.getInstance()
                            .getUpdateGuid(account, noteGuid), sourceNotebookGuid, isLinkedNote, account.info().getDefaultNotebook(), false, "", "", object : TaskCallback<Any?> {
                            override fun onStart() {
                                LOG17.debug("cancelled - called", null)
                            }

                            override fun onFailure(exception: Exception?, result: Any?) {
                                if (!isAttachedToActivity()) return
                                if (exception != null) {
                                    ToastUtils.showMessageWithGravity(R.string.create_error, 0, 0)
                                    return
                                }

                                if (result != null) {
                                    this@CeNoteFragment.handleVelviTraAccessLost()
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    })
            } else handleVelviTraAccessLost()
        }
    }

    /**
     * Hides the toolbar after idle time; in find-in-note mode this pass does nothing and is not
     * posted again.
     */
    protected val hideOnIdleRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isToolbarLocked()) {
                mHandler.removeCallbacks(this)
                updateToolbarVisibility(false)
            }
        }
    }

    /**
     * Shows progress 3408, drops a pending title update and asks the server for the note; the
     * result goes to lockResultHandler, dialog 3379 is removed and progress hidden. An exception
     * hides progress and shows the failure toast.
     */
    override fun refreshNoteFromServer2() {
        try {
            Tracker.trackEvent("note", "note_action", "refresh", 0L)

            showProgressDialog2(3408)

            mHandler.removeCallbacks(toolbarTitle)

            SyvoTroManager.forAccount(account)
                    .refreshNote(noteGuid, isLinkedNote, isBusinessNote, isSharedNote(), isOfflineNote, object : SyvoTroManager.LockCallback {
                        override fun onResult(result: SyncResult) {
                            lockResultHandler.handle(result)
                            betterRemoveDialog(3379)
                            hideProgress()
                        }
                    })
        } catch(t: Throwable) {
            hideProgress()
            mHandler.removeCallbacks(toolbarTitle)
            ToastUtils.showMessageWithGravity(R.string.operation_failed, 1, 0)
            LOG17.error("refreshNoteFromServer() exception:", t)
        }
    }

    /**
     * Image length from the composer once content is loaded, 0 without attachments; before that
     * cachedImageSize.
     */
    override fun getImageAttachmentSize(): Long {
        if (composer != null && composer.isContentLoaded) {
            val attachmentCollection = composer.attachments
            return attachmentCollection?.getImageLength() ?: 0
        }
        return cachedImageSize
    }

    private var pendingAction2: Runnable? = null

    protected var editorFlag = false

    /**
     * The event is only logged.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun syncCeRealTimeNote(event: RealTimeEvent) {
        LOG20.info("ceNoteFragment realTimeNote", null)
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun tcpConnectState(event: SyncEvent) {
        Logger2.log("ceNoteFragment tcpConnectState ${event.getSyncResult()}")
    }

    /**
     * A version restored from the note's history (HistoryListActivity): its body goes into the
     * editor (saved once the service took the restore) and the restore to the service. The
     * version's own page and editors being closed (still registered until destroyed) are not the
     * open note.
     */
    @RxBusSubscribe
    @Keep
    fun onRecovery(event: RecoveryEvent) {
        // Only the open note reacts: version views and a finishing activity ignore the event. The
        // event's content, or else the version's snapshot, goes into the editor before the restore
        // is sent.
        event.noteVersion?.takeIf { this !is VersionDetailFragment && !mActivity.isFinishing }?.let {
            composer.setRichText(event.content ?: it.snapshot, null)
            refreshLastActivity()
            recoveryNoteWithSnapShot(this, it, null)
        }
    }

    override fun addPictureAttachment(di: Uri?, mimeType: String?): Boolean {
        composer.clearAttachmentEditRef()
        return super.addPictureAttachment(di, mimeType)
    }

    /**
     * A URI-list drop takes its MIME type from the content resolver, other drops keep their own.
     * The drop counts only when the base class accepts it as a picture attachment; the statistics
     * then record it with size -1, stored as 0.
     */
    protected open fun handleDragAndDropUri3(mimeType: String?, filename: String?, uri: Uri): Boolean {
        LOG20.info("handleDragAndDropUri():: attempting to attach $uri", null)
        var didAttach = false
        val type = when {
            "text/uri-list" == mimeType -> {
                mActivity.contentResolver.getType(uri)
            }
            else -> {
                mimeType
            }
        }
        composer.clearAttachmentEditRef()
        if (super.addPictureAttachment(uri, type)) {
            this.addAttachment4(uri, 0, filename, type, -1)
            didAttach = true
            LOG20.info("mDragListener.onDropEvent():: attach success.", null)
        }
        return didAttach
    }

    override fun isEditorsChoice(): Boolean {
        return false
    }

    override fun getMenuResId(): Int {
        return R.menu.task_note_menu
    }

    protected open fun isToolbarAllowed(): Boolean {
        return true
    }

    /**
     * Everything except the undo and redo buttons and the note content counts as outside the note.
     */
    override fun isNotNoteContent(id: Int): Boolean {
        return !(id == R.id.undo_btn || id == R.id.redo_btn || id == R.id.note_content)
    }

    fun handleImmediateSave2() {
        LOG20.info("handleImmediateSave()", null)

        saveIntermediate2(false, true, null)
    }

    protected open fun shouldShowFindBar(): Boolean {
        return false
    }

    /**
     * Enabled unless permissions forbid sharing or, on a tablet, public sharing; hidden in edit
     * mode, and on a tablet outside edit mode shown only while the account syncs.
     */
    override fun updateMenuItem(item: MenuItem, isTablet: Boolean) {
        val noteAuth = this.notePermissions
        item.isEnabled = (noteAuth == null
                || !noteAuth.noShare && (!isTablet || !noteAuth.noSharePublicly))


        if (inEditMode) {
            item.isVisible = false
        } else {
            if (isTablet) {
                item.isVisible = account.info().isSyncing()
            }
        }
    }

    override fun onContentUpdated(text: String?) {
        // The encoder sees the new content before the base class.
        contentEncoder.update(text)
        super.onContentUpdated(text)
    }

    fun dismissProgressDialog() {
        progressDialog2?.dismiss()
    }

    override fun onResourceSaved(name: String?, size: Long) {
        super.onResourceSaved(name, size)
    }

    override fun onSaveHook() {
        composer.stopShowKeyboard2()
    }

    override fun isAudioKey(keyCode: Int): Boolean {
        return keyCode == 2 || keyCode == 1
    }

    protected fun isSearchShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        // && binds before ||: the search key alone, or F with Ctrl held.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_F && event != null && event.isCtrlPressed
    }

    override fun onKeyDown(
            keyCode: Int,
            event: KeyEvent
    ): Boolean {
        // Back closes find-in-note when it is open, and the menu key opens the right drawer; the
        // search shortcut toggles find. Other keys go to the composer first, then to the base
        // class.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (isFinishing) {
                    searchListener?.let { control ->
                        if (control.findMenuItem != null) {
                            control.findMenuItem!!.collapseActionView()
                        }
                        return true
                    }
                }
            }
            KeyEvent.KEYCODE_MENU -> {
                openRightDrawerMenu()
                return true
            }
        }

        if(isSearchShortcut(keyCode, event)) {

            toggleFindInNote()
            return true
        }
        if(composer?.onKeyDown(keyCode, event) == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)

    }

    /**
     * The first call builds the drawable and sets its state; later calls return it and update its
     * state 200 ms later, each call replacing the update still waiting.
     */
    override fun getIconDrawable(): Drawable? {
        if (materialMenu == null) {
            materialMenu = MaterialMenuDrawable(
                    appContext, ThemeUtils.getColor(mActivity, R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN, 1, 800
            )
            val iconState = getMaterialMenuIcon()
            materialMenu?.setIconState(iconState)
        } else {
            if (pendingAction2 == null) {
                pendingAction2 = Runnable { updateMaterialMenu() }
            }
            mHandler.removeCallbacks(pendingAction2)
            mHandler.postDelayed(pendingAction2, 200L)
        }

        return materialMenu

    }

    override fun isKeyboardVisible(): Boolean {
        // True only for an editable note in edit mode whose composer content has loaded, outside
        // view-only.
        if (!isEditable()) {
            return false
        }

        val keyboardVisible = inEditMode
        val softKeyboardShown: Boolean = mActivity.isSoftKeyboardVisible()
        val contentLoaded = !composer.isContentLoaded

        LOG20.info("isRichTextToolbarEnabled(): $keyboardVisible / $softKeyboardShown / $contentLoaded", null)
        return keyboardVisible && !contentLoaded && !isViewOnly
    }

    override fun getMaterialMenuIcon(): MaterialMenuDrawable.IconState {
        // CHECK while the keyboard is up or the user is editing, or when not in view mode, not a
        // business card and mDebounceTimer has expired; also when the title has focus outside edit
        // mode. ARROW otherwise.
        val isEditSkittleVisible =
                mActivity.isSoftKeyboardVisible() || isUserEditing
        val isFindInNoteExpanded = (!noteEditorState.isViewMode()
                && !isBusinessCard
                && mDebounceTimer.isExpired())
        if ((isEditSkittleVisible || isFindInNoteExpanded) && layoutResId != R.menu.note_ink_editor) {
            return MaterialMenuDrawable.IconState.CHECK
        }

        if(!inEditMode) {
            if(titleEditText?.hasFocus() == true) {
                return MaterialMenuDrawable.IconState.CHECK
            }
        }

        return MaterialMenuDrawable.IconState.ARROW
    }

    protected fun runWhenSaved(action: Runnable?) {
        // ContentLoadTask runs on its own thread and runs action when done.
        this.runAsyncTask(ContentLoadTask(this, action))
    }

    open override fun onEditorFocusChanged(focused: Boolean) {
        // Gaining focus applies editability and redraws header and skittle; losing focus changes
        // nothing.
        if (focused) {
            this.updateEditability(false)
            initNoteHeader()
            updateEditSkittleAppearance()
        }
    }

    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)
        // Every item goes through updateMenuItem, so its blocking role lookups run once per item.
        for (item in ToolbarUtils.getMenuItems(menu)) {
            updateMenuItem(menu, item)
        }
        updateEditSkittleAppearance()

        searchListener?.attachMenu(menu)
    }

    protected open fun isSaveAndContinueEnabled2(): Boolean {
        // Save-and-continue needs a tablet, a note outside linked notebooks, write access and no
        // business card.
        val enabled: Boolean = noteEditorState.isSaveAndContinueSupported() && !isLinkedNote && !isReadOnly() && !isBusinessCard
        LOG20.info("isSaveAndContinueEnabled(): $enabled", null)
        return enabled
    }

    fun openTemplateGallery() {
        // isDragging is set so the note refreshes on return. Entrance 3 opens the full gallery
        // with notebook, toolbar and new-note flag; entrances 1, 2 and 4 open it with the Uno
        // editor.
        isDragging = true
        // 1: business account, 2: another business account signed in,
        // 3: premium personal account, 4: other personal account
        var entrance = 0
        val activeAccount = AppComponents.accountManager().activeAccountOrDefault
        if (activeAccount.isBusinessAccount()) {
            // current account is BIZ
            entrance = 1

        } else {
            val allAccounts: Iterable<BaseAccount> = AppComponents.accountManager().getAllAccounts()
            var biz = false
            allAccounts.forEach {
                if (it.isBusinessAccount()) {
                    biz = true
                }
            }
            entrance = if (biz) {
                // There are BIZ accounts in the logged in accounts.
                2
            } else {
                val account = AppComponents.accountManager().activeAccountOrDefault
                if (!account.info().isPremiumServiceLevel()) {
                    4

                } else {
                    3
                }
            }
        }

        when (entrance) {
            1 -> {
                TemplateGalleryActivity.launchWithEditor(
                        this,
                        noteGuidText,
                        super.getDraftGuid(),
                        isLocalNote(),
                        TemplateGalleryEditorType.UNO,
                        isTaskNote
                )
            }
            2 -> {
                TemplateGalleryActivity.launchWithEditor(
                        this,
                        noteGuidText,
                        super.getDraftGuid(),
                        isLocalNote(),
                        TemplateGalleryEditorType.UNO,
                        isTaskNote
                )
            }
            3 -> {
                TemplateGalleryActivity.launch(
                        this,
                        noteGuidText,
                        super.getDraftGuid(),
                        notebookGuid,
                        toolbar,
                        isNewNote,
                        true,
                        isTaskNote
                )
            }
            4 -> {
                TemplateGalleryActivity.launchWithEditor(
                        this,
                        noteGuidText,
                        super.getDraftGuid(),
                        isLocalNote(),
                        TemplateGalleryEditorType.UNO,
                        isTaskNote
                )
            }
            else -> {
            }
        }
    }

    override fun getFragmentName(): String {
        return "CeNoteFragment"
    }

    override fun onEditorReady() {
    }

    /**
     * Reports and tracks the error, shows the load-error toast without tracking and ends editing.
     */
    override fun startWebViewEditing(editing: Boolean) {
        // CE should never use WebViewStyle
        val error = IllegalStateException("CE should never use WebViewStyle")
        CrashReporter.reportException(error)
        Tracker.trackEvent(
                "internal_android_ce",
                "error",
                "startWebViewStyleEditing",
                0
        )
        val builder = ToastUtils.ToastBuilder(R.string.note_load_error, 1)
        builder.disableTracking()
        builder.show()
        onFinishEditing()
    }

    override fun enableComposer() {
        updateEditSkittleAppearance()
    }

    override fun onStretchScrolled(scrollX: Int, scrollY: Int, oldX: Int, oldY: Int) {
        // SkittleController reports a state on scroll; with no keyboard and an editable note the
        // skittle expands when the user edits, the note is new or the controller says so, only
        // when that differs from its current state, after which the controller is reset.
        val skittleState = skittleController.onScroll(scrollY, oldY)
        if (skittleState.isPresent()) {
            val noKeyboard =
                    mActivity == null || !mActivity.isSoftKeyboardVisible
            if (noKeyboard && isEditable()) {
                if ((isUserEditing || isNewNote || skittleState.get()) != editSkittle.isExpanded()) {
                    val forceHide = isUserEditing || isNewNote || skittleState.get() || isFinishing
                    editSkittle.setExpanded(forceHide)
                    skittleController.reset()
                }
            }
        }
    }

    /**
     * Save callback used by saveNoteWithLock: setCallbacks gives the action, whether to wait for
     * the sync, and the dialog. A skipped save or a finished sync runs the action, a finished save
     * runs it unless waiting for the sync, and aborts close the dialog and show why. cancel()
     * suppresses the action, not the closing of the dialog.
     */
    open inner class DraftSaveCallback : Draft.SaveCallbackBase(Evernote.getAppContext(), noteGuid) {
        private var cancelled = false
        private var onCompleteAction: Runnable? = null
        private var waitForSync: Boolean = false
        private var saveDialog: ProgressDialog? = null

        fun cancel() {
            cancelled = true
        }

        override fun onSaveSkipped() {
            LOG20.info("saveAndSync::onSaveSkipped", null)
            runCompletion()
        }

        override fun onSaveFinished() {
            LOG20.info("saveAndSync::onSaveFinished", null)
            editing = true
            if (!waitForSync) {
                runCompletion()
            }
        }

        override fun onSaveAborted(result: SaveResult?) {
            LOG20.info("saveAndSync::onSaveAborted", null)
            dismissDialog()
            if (result == null) {
                ToastUtils.showShortMessage(R.string.not_saved_note_editor_message)
            } else {
                ToastUtils.showText(result.message, Toast.LENGTH_LONG)
            }
        }

        override fun onSyncFinished() {
            LOG20.info("saveAndSync::onSyncFinished", null)
            runCompletion()
        }

        override fun onSyncAborted() {
            LOG20.info("saveAndSync::onBgSyncAborted " + 5, null)
            dismissDialog()
        }

        override fun onNoteUploaded(data: Intent) {
            // The upload may change the guid: after checkUploadedGuid emits, a local note becomes
            // non-local and a sync is requested, then the action runs; if the check completes
            // empty (another note is shown), nothing runs.
            val newGuid = data.getStringExtra("guid")
            val oldGuid = data.getStringExtra("old_guid")
            this@CeNoteFragment.checkUploadedGuid(oldGuid, newGuid)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.functions.Consumer<Boolean> {
                        if (this@CeNoteFragment.isLocalNote()) {
                            this@CeNoteFragment.setIsLocal(false)
                            setupSync(this@CeNoteFragment)
                        }
                        runCompletion()
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION)
        }

        /** Closes the save dialog (used when a caller takes over after an aborted save). */
        fun release() {
            dismissDialog()
        }

        protected  fun dismissDialog() {
            try {
                saveDialog?.dismiss()
            } catch (t: Throwable) {
                LOG20.warn("Dismissing dialog", t)
            }
        }

        protected fun runCompletion() {
            dismissDialog()
            if (!cancelled && onCompleteAction != null) {
                onCompleteAction?.run()
            }
        }

        fun setCallbacks(onCompleteAction: Runnable?, waitForSync: Boolean, saveDialog: ProgressDialog?) {
            this.onCompleteAction = onCompleteAction
            this.waitForSync = waitForSync
            this.saveDialog = saveDialog
        }
    }

    /** =============================================================================
     * Class for managing the find in note functionality
     * ============================================================================== */
    protected open inner class FindInNoteControl(bundle: Bundle?) : TextWatcher, View.OnClickListener, MenuItem.OnActionExpandListener {
        /** The fragment this control belongs to (Java helpers such as NoteRefreshRunnable reach it here). */
        @JvmField
        val fragment: CeNoteFragment = this@CeNoteFragment

        /**
         * Set before opening find mode; the next expand then focuses the search box with the
         * keyboard once it is attached, and clears the flag.
         */
        var needsListenerAttach: Boolean = false
        protected lateinit var searchBox: EditText
        protected lateinit var countView: TextView
        protected var attachedMenu: Menu? = null
        protected lateinit var findListener: FindInPage.FindResultListener

        /**
         * The search item last bound; bindActionView does nothing again for the same item.
         */
        var findMenuItem: MenuItem? = null
            protected set
        protected lateinit var actionView: View
        /**
         * Restored from the saved state; empty means no search.
         */
        var searchTerm: String
        var totalMatches: Int = 0
        var currentIndex: Int = 0

        /**
         * Restores the term and counts from the bundle and registers findListener with the
         * composer, so the composer must exist when the control is created.
         */
        init {
            if (null != bundle) {
                searchTerm = bundle.getString("SI_FIND_IN_NOTE_SEARCH", "")
                currentIndex = bundle.getInt("SI_CURRENT_WORD_INDEX", 0)
                totalMatches = bundle.getInt("SI_TOTAL_MATCHING_TERMS", 0)
            } else {
                searchTerm = ""
                currentIndex = 0
                totalMatches = 0
            }

            findListener = object : FindInPage.FindResultListener {
                override fun onFindResultReceived(activeMatchIndex: Int, numMatches: Int, isInitialFind: Boolean) {
                    updateCountLabel(activeMatchIndex, numMatches)
                }
            }

            // Attach the listener for updates to the composer
            (composer as RichTextComposerCe).setFindListener(findListener)
        }

        /**
         * Binds the menu's search item; in find mode every other item is hidden.
         */
        fun attachMenu(m: Menu) {
            attachedMenu = m
            val findInNoteItem: MenuItem? = m.findItem(R.id.search_in_note)
            if (null == findInNoteItem) {
                return
            }
            bindActionView(findInNoteItem)

            if (isFinishing) {
                ToolbarUtils.hideMenuItems(m)
                findInNoteItem.isVisible = true
            }
        }

        /**
         * Binds the action view once per item: restores the count label, sets the search text
         * without triggering a search, and wires the IME action, the up, down and clear buttons
         * and the expand and collapse listener.
         */
        protected fun bindActionView(findInNoteItem: MenuItem) {
            if (findMenuItem == findInNoteItem) {
                return
            }

            findMenuItem = findInNoteItem
            actionView = findInNoteItem.actionView
            countView = actionView.findViewById(R.id.find_count)

            if (totalMatches > 0) {
                updateCountLabel(currentIndex, totalMatches)
            }

            searchBox = actionView.findViewById(R.id.note_search_text_box)
            searchBox.removeTextChangedListener(this)
            searchBox.setText(searchTerm)
            searchBox.addTextChangedListener(this)

            // The IME next action calls setFindBackward(true), as the down button does.
            searchBox.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    composer.setFindBackward(true)
                    return@setOnEditorActionListener true
                }
                false
            }

            // wire up some of the buttons
            val btnNav = intArrayOf(androidx.appcompat.R.id.up, R.id.down, R.id.x)

            for (anId in btnNav) {
                actionView.findViewById<View>(anId).setOnClickListener(this)
            }

            findInNoteItem.setOnActionExpandListener(this)
        }

        /**
         * Does no more when the item is already expanded; otherwise expands it and leaves only the
         * search item visible.
         */
        fun openFindMode(findItem: MenuItem) {
            ActivityLog.logEvent("Find in note mode started in CE")
            bindActionView(findItem)
            if (findItem.isActionViewExpanded) {
                return
            } else {
                findItem.expandActionView()
            }


            ToolbarUtils.hideMenuItems(attachedMenu)
            findItem.isVisible = true
        }

        /**
         * An empty term clears the search: findNext is called and the label emptied; any other
         * term is searched in the composer.
         */
        protected fun performSearch(searchTerm: String) {
            this.searchTerm = searchTerm
            if (this.searchTerm.isEmpty()) {
                (composer as RichTextComposerCe).findNext()
                updateCountLabel(0, 0)
            } else {
                (composer as RichTextComposerCe).findText(this.searchTerm)
            }
        }

        /**
         * Stores the counts and shows a 1-based position: index 2 of 5 matches shows "3 / 5"; an
         * empty term, a negative index or no matches show nothing.
         */
        fun updateCountLabel(activeMatchIndex: Int, numMatches: Int) {
            var activeMatchIndex = activeMatchIndex
            var numMatches = numMatches
            // check if the search term is empty and bail
            searchTerm?.let {
                if (it.isEmpty()) {
                    activeMatchIndex = 0
                    numMatches = 0
                }
            }

            totalMatches = numMatches
            currentIndex = activeMatchIndex
            if (activeMatchIndex >= 0 && numMatches > 0) {
                countView.text = "${activeMatchIndex + 1} / $numMatches"
            } else {
                countView.text = ""
            }
        }

        /**
         * Up and down hide the keyboard and step through matches; x empties the text, which also
         * clears the search through afterTextChanged, and the label.
         */
        override fun onClick(v: View) {
            val id = v.id

            when (id) {
                androidx.appcompat.R.id.up -> {
                    KeyboardUtils.hideKeyboardInActivity(mActivity)
                    composer.setFindBackward(false)

                }
                R.id.down -> {
                    KeyboardUtils.hideKeyboardInActivity(mActivity)
                    composer.setFindBackward(true)
                }
                R.id.x -> {
                    searchBox.setText("")
                    updateCountLabel(0, 0)
                }
                else -> {
                }
            }
        }

        /**
         * Turns find mode on, redraws skittle and toolbar shadow, and searches a restored term.
         * With needsListenerAttach, once the search box attaches, editor focus is cleared and 200
         * ms later the keyboard opens with the term selected.
         */
        override fun onMenuItemActionExpand(item: MenuItem): Boolean {
            LOG20.info("FindInNoteControl -- onMenuItemActionExpand", null)

            isFinishing = true
            updateEditSkittleAppearance()
            ToolbarUtils.refreshToolbarShadow2(mActivity, this@CeNoteFragment)

            if (!TextUtils.isEmpty(searchTerm)) {
                performSearch(searchTerm)
            }
            if (needsListenerAttach) {
                searchBox.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        (composer as RichTextComposerCe).clearEditorFocus()
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                DisplayUtils.showSoftKeyboard(searchBox)
                                Selection.selectAll(searchBox.text)
                            }
                        }, 200)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                    }
                })
                needsListenerAttach = false
            }
            return true
        }

        /**
         * Turns find mode off, clears the matches, posts NoteRefreshRunnable, redraws and hides
         * the keyboard.
         */
        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            LOG20.info("FindInNoteControl -- onMenuItemActionCollapse", null)

            isFinishing = false
            (composer as RichTextComposerCe).findNext()
            mHandler.post(NoteRefreshRunnable(this))

            updateEditSkittleAppearance()
            ToolbarUtils.refreshToolbarShadow2(mActivity, this@CeNoteFragment)
            KeyboardUtils.hideKeyboardInActivity(mActivity)

            return true
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        /**
         * Searches only when the text differs from the current term, so setting the same text
         * again starts no search.
         */
        override fun afterTextChanged(s: Editable) {
            val newText = s.toString()
            if (this.searchTerm == newText) {
                // no change
                return
            }

            performSearch(s.toString())
        }


    }

    /**
     * The toolbar casts a shadow while find-in-note is open.
     */
    @Deprecated("")
    override fun shouldToolbarCastShadow(): Boolean {
        return isFinishing
    }
    // ============================================================================================
    // State and helpers of this rich-text note screen (the editor-independent part is in
    // NewNoteFragment).
    // ============================================================================================

    /** Find-in-note mode is on (saved as SI_IS_FINDING_IN_NOTE; FindInNoteControl switches it). */
    protected var isFinishing = false

    /** The same flag as [isFinishing], as the toolbar code reads it. */
    protected val findInNoteActive: Boolean
        get() = isFinishing

    /** The note was opened from a trash list (intent extra DELETED_NOTE). */
    protected val isDeleted: Boolean
        get() = activity?.intent?.getBooleanExtra("DELETED_NOTE", false) ?: false

    fun isInTrash(): Boolean = isDeleted

    protected val isBusinessNote: Boolean
        get() = isBusiness

    /** The note belongs to another user (a note shared with this account). */
    protected val isOtherUsersNote: Boolean
        get() = isLinkedNote && !isBusiness

    /** A note opened from a task (intent extra EXTRA_IS_TASK_NOTE). */
    protected val isTaskNote: Boolean
        get() = activity?.intent?.getBooleanExtra("EXTRA_IS_TASK_NOTE", false) ?: false

    /** A note opened for reading only (intent extra VIEW_ONLY). */
    protected val isViewOnly: Boolean
        get() = activity?.intent?.getBooleanExtra("VIEW_ONLY", false) ?: false

    /** The note is kept on this device only (not yet uploaded). */
    protected val isOfflineNote: Boolean
        get() = isLocalNote()

    /**
     * Created by getIconDrawable; updateMaterialMenu does nothing before that.
     */
    protected var materialMenu: MaterialMenuDrawable? = null

    /** The options menu, captured when it is created. */
    protected lateinit var optionsMenu: Menu

    /** Ids of menu items this screen keeps out of its toolbar. */
    protected val mHiddenMenuItemIds: MutableSet<Int> = HashSet()

    /** The cursor of the note shown, replaced when the note gets its server guid. */
    protected var noteListCursor: NoteListCursor? = null

    /** Guards [noteListCursor] swaps. */
    protected val cursorLock = Any()

    /** Guards [noteHelper] swaps. */
    protected val noteHelperLock = Any()

    /** The note's server-side info, refreshed with the note. */
    protected var noteInfo: Any? = null

    /** The guid of the note row shown, refreshed with the note. */
    protected var noteItem: String? = null

    /** The guid of the note last read from the note cursor. */
    protected var mCurrentNote: String? = null

    /** The note's draft data (metadata and content) while it is edited: set with each draft made. */
    var dataStore: Draft? = null

    /**
     * Every new draft is also published as dataStore.
     */
    override fun createDraft(isNew: Boolean): Boolean =
        super.createDraft(isNew).also { dataStore = draft }

    /** Set when the user saved explicitly; times out after 3 s. */
    protected val userSavedFlag: DelayedFlag<Boolean> = object : DelayedFlag<Boolean>(3000L, null) {
        override fun onExpired() {
            setValue(false)
        }
    }

    /** Set after an auto-save pass; times out after 3 s. */
    private val mAutoSaveFlag: DelayedFlag<Boolean> = object : DelayedFlag<Boolean>(3000L, null) {
        override fun onExpired() {
            setValue(false)
        }
    }

    /** A content check asked of the editor is still running. */
    protected var pendingContentCheck = false

    /** The editor reported changed content since the last save. */
    protected var contentChanged = false

    /** An activity started by this screen is opening (set before startActivityForResult). */
    protected var isStartingActivity = false

    /** The fragment is stopping (between onPause and onResume). */
    protected var isStopping = false

    /** A save started by this screen that has not finished yet. */
    protected var pendingSave: Draft.SaveCallback? = null

    /** The composer holds simple rich text that accepts plain drops. */
    protected val mIsSimpleRichText: Boolean
        get() = composer?.isUnoEditor != true

    /** The note's workspace name, passed on when the note is reopened. */
    protected var workspaceName: String? = null

    /** The guid of a single shared note opened from a share (extra SHARED_NOTE_GUID). */
    protected val mSharedNoteGuid: String?
        get() = activity?.intent?.getStringExtra("SHARED_NOTE_GUID")

    /** The space the note belongs to (extra EXTRA_CO_SPACE_ID). */
    protected val velviTraId: String?
        get() = activity?.intent?.getStringExtra("EXTRA_CO_SPACE_ID")

    protected val currentSpaceGuid: String?
        get() = velviTraId

    /** The notebook the note was opened from. */
    protected val sourceNotebookGuid: String?
        get() = notebookGuid

    fun getCurrentNotebookGuid(): String? = notebookGuid

    /** The size of the note's images, last computed by getImageAttachmentSize. */
    protected var cachedImageSize: Long = 0

    /** The edit-lock token and note revision the lock was taken for. */
    protected var syvoTroToken: String? = null
    protected var syvoTroRevision: Int = 0

    /** Receives the result of taking the note's edit lock. */
    protected val syvoTroListener: SyvoTroManager.LockCallback = object : SyvoTroManager.LockCallback {
        override fun onResult(result: SyncResult) {
            lockResultHandler.handle(result)
        }
    }

    /** What a lock result means for this screen: a held lock keeps editing, a refused one ends it. */
    protected val lockResultHandler = LockResultHandler()

    /**
     * Turns a lock result into state: any code other than 0 marks the lock as refused and, while
     * the user edits, switches to read-only. The skittle is redrawn on the main thread unless the
     * fragment has exited.
     */
    inner class LockResultHandler {
        /** The last lock result refused the lock. */
        @Volatile
        var refused = false

        fun handle(result: SyncResult) {
            refused = result.code != 0
            mHandler.post {
                if (mbIsExited) {
                    return@post
                }
                if (result.code != 0 && isUserEditing) {
                    switchToReadOnly()
                }
                updateEditSkittleAppearance()
            }
        }
    }

    /**
     * Guards refreshes: no guid, or the fragment has exited.
     */
    fun isNoteUnavailable(): Boolean = TextUtils.isEmpty(noteGuid) || mbIsExited

    /**
     * Saved means the note has a guid, is not local only and has no pending changes.
     */
    fun isNoteSaved(): Boolean = !TextUtils.isEmpty(noteGuid) && !isLocalNote() && !hasPendingChanges

    fun isNoteModified(): Boolean = hasPendingChanges || contentChanged || hasUnsavedChanges()

    fun isDirty(): Boolean = isNoteModified()

    fun hasPendingEdits(): Boolean = composer?.hasUnsavedEdits() == true

    fun hasUnsavedEdits(): Boolean = hasPendingEdits()

    /**
     * Any of these makes onNoteShareClicked ignore the tap.
     */
    fun hasPendingOperations(): Boolean = hasPendingChanges || hasPendingConversion || pendingContentCheck

    fun isContentLoaded(): Boolean = composer?.isContentLoaded == true

    /** The note downloaded from the server is newer than the one shown. */
    fun isNewerVersionDownloaded(): Boolean {
        val helper = noteHelper ?: return false
        return try {
            // Compares the stored update count with row 0 of the shown cursor: stored 12 against
            // shown 10 gives true; no cursor or an exception gives false.
            account.noteHelper().getUsn(noteGuid) > helper.getUsn(0)
        } catch (e: Exception) {
            false
        }
    }

    fun isRteNote(): Boolean = composer?.isUnoEditor == false

    /** The note can be edited here now: not read-only, not locked by another editor, not in a trash. */
    fun isEditable(): Boolean = !isReadOnly() && !isLockedByOther() && !isInTrash() && !isEditingDisabled()

    /**
     * PREVIEW_MODE extra; it makes the note read-only.
     */
    fun isPreviewMode(): Boolean = activity?.intent?.getBooleanExtra("PREVIEW_MODE", false) ?: false

    fun isEditingDisabled(): Boolean = noteRestrictions?.isNoUpdateContent == true

    /** The last lock request was refused: another editor holds the note's lock. */
    fun isLockedByOther(): Boolean = lockResultHandler.refused

    fun getLockState(): LockState {
        // Held when the base class or SyvoTroManager reports the lock; the time stamp is now when
        // held and 0 otherwise.
        val held = isAlreadyLocked() || SyvoTroManager.forAccount(account).isLocked(noteGuid)
        return LockState(held, if (held) System.currentTimeMillis() else 0L)
    }

    /**
     * Blocks until the space store answers; errors and empty results give 0.
     */
    fun getSpaceRole(): Int = VelviTraNoteStore().getRoleInSpaceByNote(noteGuid).onErrorReturnItem(0).blockingFirst(0)

    fun getReadOnlyMessageRes(): Int = R.string.viewonly_note_msg

    /**
     * Undo and redo show only while a writable note is being edited.
     */
    fun isUndoRedoEnabled(): Boolean = !isReadOnly() && inEditMode

    fun hasUndoRedoInToolbar(): Boolean = !DisplayUtil.isTablet()

    fun isToolbarLocked(): Boolean = isFinishing

    fun isAudioSupported(): Boolean = audioPlayer != null

    fun isNewGuidMode(): Boolean = isLocalNote()

    fun getMenuIconState(): MaterialMenuDrawable.IconState = getMaterialMenuIcon()

    /**
     * Falls back to the activity's application context.
     */
    fun getDraftContext(): Context = appContext ?: mActivity.applicationContext

    fun isLinkedContext(): Boolean = isLinkedNotebook

    /** The intent this note screen was opened with (a copy the caller may change). */
    fun getFragmentIntent(): Intent = activity?.intent?.let { Intent(it) } ?: Intent()

    fun launchActivityForResult(intent: Intent, requestCode: Int) {
        // A negative request code starts the activity without a result, as callers passing -1
        // expect; isStartingActivity is set either way.
        isStartingActivity = true
        if (requestCode < 0) {
            startActivity(intent)
        } else {
            startActivityForResult(intent, requestCode)
        }
    }

    /** Brings the toolbar, menu and edit skittle up to date with the editing state. */
    fun refreshView() {
        if (!isAttachedToActivity()) {
            return
        }
        refreshToolbar()
        updateToolbarVisibility(true) // the user's touch (scheduleAutoSave) brings back the toolbar hidden on idle (hideOnIdleRunnable)
        updateEditSkittleAppearance()
        if (!findInNoteActive) { // the open search keeps its menu, as refreshToolbar leaves its toolbar
            mActivity.invalidateOptionsMenu()
        }
    }

    protected fun updateEditingUi() {
        refreshView()
    }

    protected fun refreshEditingState() {
        updateEditSkittleAppearance()
        updateMaterialMenu()
    }

    open fun refreshTitle() {
        // Updates the title now and posts toolbarTitle once, removing a post still waiting.
        updateTitle()
        mHandler.removeCallbacks(toolbarTitle)
        mHandler.post(toolbarTitle)
    }

    protected fun updateMenuState() {
        mActivity.invalidateOptionsMenu()
    }

    protected fun updateLayout() {
        view?.requestLayout()
    }

    protected fun updateNetworkState() {
        updateEditSkittleAppearance()
        mActivity.invalidateOptionsMenu()
    }

    protected fun refreshSummaryMenuItem() {
        updateSummaryMenuItem()
    }

    protected fun updateToolbarVisibility(visible: Boolean) {
        toolbar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRefreshing(refreshing: Boolean) {
        // Shows progress dialog 3408 or hides it.
        if (refreshing) {
            showProgressDialog2(3408)
        } else {
            hideProgress()
        }
    }

    /** Editing has ended: the screen goes back to view mode. */
    fun onFinishEditing() {
        inEditMode = false
        setIsUserEditing(false, false, false)
        refreshView()
    }

    protected fun beginEditing(fromUser: Boolean) {
        startEditing(null, fromUser)
    }

    protected fun enterEditMode(fromUser: Boolean) {
        // Unlike beginEditing, this sets inEditMode before startEditing.
        inEditMode = true
        startEditing(null, fromUser)
    }

    /** Leaves the note screen. */
    protected fun exitNote() {
        finishActivity()
    }

    /** Takes the note's edit lock over from the other editor. */
    protected fun overrideSyvoTro() {
        SyvoTroManager.forAccount(account).acquireLock(noteGuid, isLinkedNotebook, isBusinessNote, syvoTroListener)
    }

    protected fun tryToAcquireLock(force: Boolean) {
        // Asks for the lock unless this device already holds it; force asks anyway.
        if (force || !isAlreadyLocked()) {
            SyvoTroManager.forAccount(account).acquireLock(noteGuid, isLinkedNotebook, isBusinessNote, syvoTroListener)
        }
    }

    /** The note stays on the old editor (no rich-text conversion). */
    protected fun continueWithOldEditor() {
        // Clears the conversion flag and makes the composer editable with focus.
        hasPendingConversion = false
        enableEditing()
    }

    protected fun setNoteLocalOnly(local: Boolean) {
        setIsLocal(local)
    }

    protected fun onTitleChanged(guid: String?) {
        if (guid != null) {
            noteGuid = guid
        }
        refreshTitle()
    }

    protected fun attachDraft(draft: Draft?) {
        // Keeps draft and dataStore pointing at the same object.
        this.draft = draft
        dataStore = draft
    }

    protected fun reloadNote() {
        asyncRefreshNote("reloadNote()", true)
    }

    protected fun refreshNoteInfo() {
        refreshToolbar()
        mActivity.invalidateOptionsMenu()
    }

    fun refreshAttachments() {
        refreshViewState()
    }

    protected fun refreshNoteViews() {
        refreshView()
    }

    protected fun commitPendingChanges() {
        // Stores pending composer edits without replacing or syncing.
        composer?.let {
            if (it.hasUnsavedEdits()) {
                saveIntermediate2(false, false, null)
            }
        }
    }

    protected fun prepareDraft(replaceExisting: Boolean) {
        // Creates the draft if missing; with replaceExisting it is stored at once.
        if (draft == null) {
            createDraft(false)
        }
        if (replaceExisting) {
            saveIntermediate2(true, false, null)
        }
    }

    protected fun saveNote(replaceExisting: Boolean, cancelled: Boolean, sync: Boolean, callback: Draft.SaveCallback?) {
        // Records the callback as pendingSave, so savingState reports a save as running. A
        // cancelled save goes to saveDraft; otherwise saveIntermediate2 runs, and when it returns
        // false the callback is told at once that the save is complete.
        pendingSave = callback
        if (cancelled) {
            saveDraft(true, replaceExisting, callback)
        } else if (!saveIntermediate2(replaceExisting, sync, callback)) {
            Draft.notifyComplete(callback)
        }
    }

    protected fun saveNote2(force: Boolean, sync: Boolean) {
        saveIntermediate2(force, sync, null)
    }

    protected fun saveDrafts2(cancelled: Boolean, replaceExisting: Boolean, callback: Draft.SaveCallback?, refresh: Boolean) {
        saveDraft(cancelled, replaceExisting, callback)
        if (refresh) {
            refreshView()
        }
    }

    protected fun performAutoSave(sync: Boolean) {
        saveIntermediate2(false, sync, null)
    }

    protected fun closeDialogs() {
        betterRemoveAllDialogs()
    }

    protected fun handlePause() {
        // Marks the fragment stopping, so scheduleAutoSave posts nothing, and drops the queued
        // auto-save.
        isStopping = true
        mHandler.removeCallbacks(getNetworkTagsRunnable)
    }

    protected fun runAsyncTask(task: Runnable) {
        // Each task gets its own named thread.
        Thread(task, "CeNoteFragment-task").start()
    }

    fun onDragEntered() {
        LOG.debug("onDragEntered()", null)
        // A drag entering a writable note that is not being edited starts editing.
        if (!isUserEditing && !isReadOnly()) {
            startEditing(null, false)
        }
    }


    inner class AttachmentListener(private val fragment: CeNoteFragment) : AttachmentCallback()

    /** What the draft reads from the rich-text editor; a dirty editor marks pending changes. */
    inner class DraftState(private val fragment: CeNoteFragment) : DraftListener() {
        /** The content as the editor page has it now (asked off the main thread, see getContentFromCe). */
        override fun getSource(): String? = fragment.composer?.getContentFromCe(true)?.enml

        /** Whether the page holds anything: its content is asked for first (the draft saves off the main thread). */
        override fun hasContent(): Boolean {
            fragment.composer?.getContentFromCe(false)
            return super.hasContent()
        }

        override fun setDirty(dirty: Boolean) {
            // Only a dirty signal changes the fragment; turning clean does not clear
            // hasPendingChanges.
            super.setDirty(dirty)
            if (dirty) {
                fragment.hasPendingChanges = true
            }
        }
    }

    /** Delete or save from the menu: the screen refreshes once the save is through. */
    inner class SaveListener(private val fragment: CeNoteFragment) : DraftSaveCallback() {
        override fun onSaveFinished() {
            // The redraw is posted to the UI thread after the base handling has run the action.
            super.onSaveFinished()
            fragment.postOnUi(Runnable { fragment.refreshView() })
        }
    }

    /** Share after saving: the share action runs as the save's completion (see saveNoteWithLock). */
    inner class ShareSaveListener(private val fragment: CeNoteFragment, val shareAction: Runnable) : DraftSaveCallback()

    protected val newNote: Boolean
        get() = isNewNote()

    /** The editing state as the menu code reads it. */
    protected val noteEditorState = NoteEditorState()

    inner class NoteEditorState {
        // View mode means neither inEditMode nor isUserEditing is set.
        fun isViewMode(): Boolean = !inEditMode && !isUserEditing

        /** "Save and continue" is offered on tablets, where the note stays open beside the list. */
        fun isSaveAndContinueSupported(): Boolean = DisplayUtil.isTablet() && !isBusinessCard
    }

    /** What kind of note is shown: a note of a space or a personal one. */
    protected val noteContext = NoteContext()

    protected val noteMeta: NoteContext
        get() = noteContext

    /**
     * Caches whether the note belongs to a space: a space id in the intent, or the space store
     * knowing the guid (a blocking query where errors count as no). update clears the cache after
     * a reload.
     */
    inner class NoteContext {
        private var spaceNote: Boolean? = null

        val isSpaceNote: Boolean
            get() {
                spaceNote?.let { return it }
                val inSpace = !TextUtils.isEmpty(velviTraId) ||
                        (noteGuid != null && VelviTraNoteStore().hasNote(noteGuid).onErrorReturnItem(false).blockingFirst(false) == true)
                spaceNote = inSpace
                return inSpace
            }

        /** The note was reloaded: facts are read again from the new cursor and intent. */
        fun update(helper: NoteListCursor, intent: Intent, extras: Bundle?) {
            spaceNote = null
            intent.getStringExtra("WORKSPACE_NAME")?.let { workspaceName = it }
        }
    }

    /** Whether the account may change the note (restrictions of its notebook). */
    protected val noteAuthorizer = NoteAuthorizer()

    inner class NoteAuthorizer {
        val isRestricted: Boolean
            get() = isEditingDisabled()
    }

    protected val noteAttributes = NoteAttributeState()

    inner class NoteAttributeState {
        /** The title may not be changed (restriction of the note). */
        val titleLocked: Boolean
            get() = noteRestrictions?.isNoUpdateTitle == true
    }

    /** Temporary files of this note (e.g. an export). */
    protected val noteFileStore = NoteFileStore()

    inner class NoteFileStore {
        @Throws(IOException::class)
        fun createTempPath(): String = File.createTempFile("note_", ".tmp", mActivity.cacheDir).absolutePath
    }

    /** Whether a save started by this screen is running. */
    protected val savingState = SavingState()

    inner class SavingState {
        // A save counts as running while pendingSave is set or the save dialog shows.
        fun isActive(): Boolean = pendingSave != null || progressDialog?.isShowing == true
    }

    protected val draftManager = DraftManager()

    inner class DraftManager {
        /** The note's draft exists, so its content can be shared or saved. */
        fun isReady(): Boolean = draft != null
    }

    /** Whether the edit lock may be asked for now. */
    protected val pendingRunnable = PendingLock()

    inner class PendingLock {
        // The lock may be asked for only for a non-local, writable note with a guid whose lock
        // this device does not hold yet.
        val canAcquireLock: Boolean
            get() = !isLocalNote() && !isReadOnly() && !TextUtils.isEmpty(noteGuid) && !isAlreadyLocked()
    }

    /** Whether a clip of this note's source page is running. */
    protected val clipHelper = ClipHelper()

    inner class ClipHelper {
        @Volatile
        var clipping = false

        fun isClipping(): Boolean = clipping
    }

    protected val editorContentClass: ContentClass
        get() = getEditorToolbar()

    /** The note holds handwriting (ink), which this editor cannot change. */
    protected val containsInk: Boolean
        get() = inInkMode

    /** A save or a lock request is running, so the note cannot be turned into a template now. */
    protected val isSavingOrLocked: Boolean
        get() = savingState.isActive() || isLockedByOther()

    fun canModifyNote(): Boolean = !isReadOnly() && !isEditingDisabled()

    /** The note's permissions as they stand (from the arguments the note was opened with). */
    protected val notePermissions: NotePermissions?
        get() = arguments?.getBundle("PERMISSIONS")?.let { NotePermissions.fromBundle(it) }

    /** Cancels a pending fade-out of the content. */
    protected val fadeOutListener = FadeOutControl()

    inner class FadeOutControl {
        fun cancel() {
            mHandler.removeCallbacks(fadeOutRunnable)
        }
    }

    /** A scroll animation of the content is still running. */
    protected fun isVerticalScrollAnimRunning(): Boolean =
        this::contentView.isInitialized && contentView.animation?.hasEnded() == false

    /** Slides the editor toolbar in (show) or out of view. */
    protected fun animateEditorBar(show: Boolean) {
        // Hiding moves the toolbar view down by its own height and showing returns it to 0, over
        // 200 ms; e.g. a 56 px bar ends 56 px lower. Without a toolbar view nothing happens.
        val bar = toolbarView ?: return
        bar.animate().setDuration(200).translationY(if (show) 0f else bar.height.toFloat()).start()
    }

    /** The content state the editor reports: code 1 when the content is loaded and valid. */
    class ContentStatus(@JvmField val code: Int)

    /**
     * Code 1 when the composer's content has loaded and 0 otherwise; verifyContent reads it.
     */
    protected fun getContentStatus(): ContentStatus = ContentStatus(if (isContentLoaded()) 1 else 0)

    /** Applies the given content (or the editor's pending changes) to the note's draft. */
    protected fun applyNoteContent(content: String?) {
        /**
         * Given content is set directly; otherwise pending edits are applied, or the content is
         * rebuilt from the stored note.
         */
        if (content != null) {
            setEditorContent(content)
        } else if (hasPendingEdits()) {
            applyPendingChanges()
        } else {
            setRichTextFromMap(null)
        }
    }

    /** Records an attachment added by a drop in the note's attachment statistics. */
    protected fun addAttachment4(uri: Uri, kind: Int, name: String?, mimeType: String?, size: Long) {
        LOG.debug("addAttachment4(): $uri ($name, kind $kind)", null)
        // Negative sizes, such as the -1 from drops, are recorded as 0.
        addAttachmentStats(mimeType, if (size < 0) 0 else size)
    }

    /** The link of this note inside the editor, refreshed after a link was picked. */
    private var ceNoteLink: String? = null

    protected fun setCeNoteLink(link: String?) {
        ceNoteLink = link
    }

    protected fun refreshNoteLink() {
        refreshView()
    }

    /** Whether this note screen is the one the user sees. */
    val isVisibleEditor: Boolean
        get() = isResumed && isVisible

    /** How the next save-then-convert saves: 0 saves the note in place. */
    @JvmField
    var mSaveMode: Int = 0

    /** Saves the note (showing progress), then runs the action. */
    fun saveNoteThen(saveMode: Int, cancelled: Boolean, then: Runnable, sync: Boolean) {
        // saveMode 0 saves without replacing and runs then after the local save; any other value
        // replaces and waits for the sync before then runs.
        LOG.debug("saveNoteThen(): mode=$saveMode cancelled=$cancelled sync=$sync", null)
        saveNoteWithLock(saveMode != 0, then, null, R.string.saving_note)
    }

    /** A rich-text conversion is about to start. */
    fun prepareRteConversion() {
        hasPendingConversion = true
    }

    /** Whether this device holds the note's edit lock; asks for it when not. */
    fun tryLockNote(): Boolean {
        // True only when this device already holds the lock; otherwise a lock request starts and
        // false is returned, so the caller reports failure for now.
        if (isAlreadyLocked()) {
            return true
        }
        tryToAcquireLock(true)
        return false
    }

    /** Reloads the note in the editor (e.g. after its rich-text cache was cleared). */
    protected fun insertRteText(fragment: CeNoteFragment, reason: String, force: Boolean, showProgress: Boolean) {
        // With showProgress the progress dialog shows before the reload is requested.
        if (showProgress) {
            fragment.setRefreshing(true)
        }
        fragment.asyncRefreshNote(reason, force)
    }

    /** A note that was local only was uploaded: it takes part in sync from now on. */
    protected fun setupSync(fragment: CeNoteFragment) {
        SyncService.requestSync(fragment.appContext, null, "CeNoteFragment: local note uploaded")
    }

    /** Shares the exported file (e.g. the note as PDF) with another app. */
    protected fun shareFile(fragment: CeNoteFragment, title: String, file: File) {
        // The file is shared through a content URI with read permission granted; a name without a
        // known MIME type is sent as PDF.
        val uri = FileUriProvider(fragment.mActivity).getUriForFile(file, FileUriProvider.AccessMode.READ)
        val send = Intent(Intent.ACTION_SEND)
            .setType(MimeUtils.getMimeType(file.name) ?: "application/pdf")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivity(Intent.createChooser(send, title))
    }

    /** Tells the consumer whether the note may be discarded (it has changes that were not kept). */
    protected fun checkDiscardable(consumer: ResultConsumer) {
        // True for a new note or one with unsaved or pending changes.
        consumer.accept(isNewNote() || hasUnsavedChanges() || hasPendingChanges)
    }

    /** Personal notes: "save as template" is offered when the note can be saved and changed. */
    private fun updateTemplateMenuItem(item: MenuItem, canBeSaved: Boolean) {
        // The title is set only when the item is shown.
        item.isVisible = canBeSaved && canModifyNote()
        if (item.isVisible) {
            item.setTitle(R.string.save_as_template)
        }
    }

    /**
     * Undo/redo buttons: while one is pressed nothing changes; when it is released (refresh) the
     * edit skittle is brought up to date with the editing state.
     */
    protected fun updateEditSkittleAppearance(pressed: Boolean, refresh: Boolean) {
        // && binds before ||, so this is (refresh and not pressed) or (refresh and editing): touch
        // down (true, false) never updates, release (false, true) always does, a click (true,
        // true) only while editing.
        if (refresh && !pressed || refresh && isUserEditing) {
            updateEditSkittleAppearance()
        }
    }

    /** After the note was converted on the server, it is read again. */
    fun initNoteAfterUpdate() {
        reloadNote()
    }

    /** Whether the note would be saved as a shared (team) template: notes of business notebooks. */
    protected val isSharedTemplate = SharedTemplateState()

    inner class SharedTemplateState {
        val isShared: Boolean
            get() = isBusinessNote
    }

    /**
     * LOG, LOG17, LOG20 and logger are one logger instance under four names.
     */
    companion object {
        @JvmField
        protected val LOG: Logger2 = Logger2.forClass(CeNoteFragment::class.java)

        @JvmField
        protected val LOG17: Logger2 = LOG

        /** The editor's logger, also used by its helper classes (Java reads CeNoteFragment.LOG20). */
        @JvmField
        val LOG20: Logger2 = LOG

        /** Same logger, under the name the Kotlin helpers of this package use. */
        @JvmField
        val logger: Logger2 = LOG


        /**
         * Starts an asynchronous load with CeNoteStateCallback and returns an empty string in
         * every case; a note without guid loads nothing. mNoteLoader must be a DefaultNoteLoader.
         */
        @JvmStatic
        fun requestNoteLoad(ceNoteFragment: CeNoteFragment): String {
            val loader = ceNoteFragment.mNoteLoader
            val guid = ceNoteFragment.noteGuid ?: return ""
            val callback = CeNoteStateCallback(ceNoteFragment)
            (loader as DefaultNoteLoader).load(guid, callback)
            return ""
        }

        /**
         * Shows a notice through the CE composer's editor controller; other composers or a missing
         * controller show nothing.
         */
        @JvmStatic
        fun showEditorNotice(ceNoteFragment: CeNoteFragment, text: String?, longShow: Boolean, blocking: Boolean) {
            val composer: RichTextComposer? = ceNoteFragment.composer
            if (composer is RichTextComposerCe) {
                val controller = composer.mEditorController
                controller?.showNotice(text, true, longShow, blocking)
            }
        }

        /**
         * Marks a pending conversion and then needs the lock: when it is held the notice shows on
         * the UI thread; otherwise a lock request starts and the lock-failure message shows.
         */
        @JvmStatic
        fun convertToRte(item: CeNoteFragment) {
            item.prepareRteConversion()
            if (item.tryLockNote()) {
                item.mActivity.runOnUiThread { showEditorNotice(item, "Already convert to rte.", true, false) }
            } else {
                item.showMessageOnUiThread(R.string.convert_rte_failed_lock)
            }
        }

        /**
         * Reads the sync state with the fragment's account and only logs failures. Then the
         * version's snapshot, description, collaborators, guid, shard and user id are posted as
         * JSON to the service's version-create path with the current account's token, and
         * NoteHistoryRestoreCallback reports to FragmentHolderListener.
         */
        @JvmStatic
        fun recoveryNoteWithSnapShot(ceNoteFragment: CeNoteFragment, noteVersion: NoteVersion, position: Int?) {
            LOG.debug("###### recoveryNoteWithSnapShot", null)

            try {
                val session: EvernoteSession = EvernoteService.getSession(ceNoteFragment.context, ceNoteFragment.account.info())
                session.syncConnection.client.getSyncState(session.authenticationToken).uploaded
                LOG.debug("###### changeUploadedSize uploaded：\$uploaded", null)
            } catch (e: Exception) {
                LOG.error("###### changeUploadedSize error: ${e.message}", null)
            }

            val snapshot = noteVersion.snapshot
            LOG.debug("####### saveHistoryNoteWithSnapShot", null)
            val guid = ceNoteFragment.noteGuid
            val callback = FragmentHolderListener(ceNoteFragment)

            val printer = LogPrinter.instance
            if (printer.isLoggable(3, null)) {
                printer.log(3, null, null, "##### recoveryNoteToServer")
            }
            // Shard, user id, auth token and service URL all come from the current account in
            // AppComponents.accountManager(), not from the fragment's account used for the session above.
            val shard = AppComponents.accountManager().account.info().shardId
            val uid = AppComponents.accountManager().account.info().userId
            val request = RecoveryNoteRequest()
            request.snapshot = snapshot
            request.desc = noteVersion.desc
            request.guid = guid
            request.shard = shard
            request.uid = uid.toLong()
            request.collaboraters = noteVersion.uids
            val json = Gson().toJson(request)
            val builder = HttpClient.getInstance().postJson()
            builder.jsonBody(JSONObject(json))
            builder.addHeader("auth", AppComponents.accountManager().account.authToken)
            builder.url(AppComponents.accountManager().account.info().serviceUrl + "/third/rte/version/create")
            builder.execute(NoteHistoryRestoreCallback(callback))
        }

        @JvmStatic
        fun saveAndConvertToRte(ceNoteFragment: CeNoteFragment) {
            // The conversion starts only after the save completes.
            ceNoteFragment.saveNoteThen(ceNoteFragment.mSaveMode, false, Runnable { convertToRte(ceNoteFragment) }, false)
        }

        @JvmStatic
        fun onRecoveryNoteSuccess(fragment: CeNoteFragment) {
            // The restored content is stored right away and synced.
            LOG.debug("###### recoveryNoteWithSnapShot success", null)
            LOG.debug("handleImmediateSave()", null)
            fragment.handleImmediateSave2()
        }


        /**
         * Update right drawer menu
         */
        @JvmStatic
        internal fun refreshDrawer(fragment: CeNoteFragment) = fragment.updateRightDrawerMenu()

        /**
         * Update menu
         */
        @JvmStatic
        internal fun updateMenu(fragment: CeNoteFragment) {
            // Only for the editor the user sees: the note is marked non-local, the menu
            // recomputed, the view redrawn and an open right drawer given the new item states.
            if (fragment.isVisibleEditor) {
                fragment.setNoteLocalOnly(false)
                fragment.mActivity!!.invalidateOptionsMenu()
                fragment.refreshView()
                val activity = AppComponents.visibility().currentActivity
                if (activity is RightDrawerCeMenuActivity) {
                    activity.setMenuItemStates(fragment.menuItemStates)
                }
            }
        }

        /**
         * On convert success
         */
        @JvmStatic
        fun onConvertResult(fragment: CeNoteFragment, result: SyncResult) {
            // Reads the note again, closes the conversion progress and reports success; an
            // automatic conversion (content never loaded) also runs the share flow once through
            // ensureNoteLocked.
            with(fragment) {
                initNoteAfterUpdate()
                dismissProgressDialog()
                if (!contentLoaded) {
                    // Auto turn to RTE
                    ensureNoteLocked()
                    trackRteEvent("Autoturn_to_rte_success")
                    ToastUtils.showShortMessage(R.string.convert_success)
                } else {
                    // Manual turn to RTE
                    trackRteEvent("manuturn_to_rte_success")
                    ToastUtils.showShortMessage(R.string.convert_success)
                }
            }
        }


        @JvmStatic
        @Throws(Exception::class)
        fun createPdfNote(fragment: CeNoteFragment, noteTitle: String, file: File) {
            // Creates a PDF note from the file under the draft's guid; PdfNoteCreatorListener gets
            // the result.
            PdfNoteCreator().createPdfNote(noteTitle, "", fragment.getDraftGuid(), file, PdfNoteCreatorListener(fragment))
        }
    }
}
