/*
 * Hosts note composition and picks its mode in onCreate from the launching intent's action, MIME
 * type and extras. The modes are a headless save (an HTML clip saved at once, or a quick save
 * fragment with no UI), a quick-send dialog paired with a quick save fragment, or a full editor;
 * the editor path can instead redirect to a note-view activity, open a history version, or open a
 * voice super note. The chosen fragment is kept in mainFragment, and key, dialog, drag-and-drop,
 * sync and interaction events are forwarded to it. QuickSendFragment reports the user's notebook
 * and tag choice back through onShareRequested, which writes it into the activity's intent before
 * saving. onActivityResult first notifies a listener looked up by request code, then hands the
 * same result to the composer utilities and OCR.
 */
package com.evernote.note.composer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.DragEvent
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.evernote.AppPreferences2
import com.evernote.clipper.ClipDraftThread
import com.evernote.messages.CardProducer
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.QuickSaveFragment
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.ui.tablet.DrawerTabletNoteViewFullScreenActivity
import com.evernote.util.DisplayUtil
import com.obnevio.evertask.R
import com.obnevio.supernote.note.SuperNoteFragment
import content.ContentClass
import util.ApiHelpers
import intents.IntentAction
import logging.Logger2
import navigation.ActivityIntents
import app.intent.extractSource
import ocr.OcrManager
import org.json.JSONException
import org.json.JSONObject
import sdkcallback.Event2
import sdkcallback.EventCallback
import sdklog.OpenSdkLog
import sdkui.UiListenerManager
import sdkutil.OpenSdkActions
import sdkutil.OpenSdkJson
import app.calvafen.CalvafenOfferController

/**
 * Implements QuickSendFragment.Callback so the quick-send fragment built in onCreate can report
 * the chosen notebook and tags through onShareRequested.
 */
open class NewNoteActivity : EvernoteFragmentActivity(), QuickSendFragment.Callback {

    /**
     * Receives all forwarded events. On first creation it is built in onCreate; after recreation
     * it is found again by the tag "NewNoteFragment". When neither yields one, onCreate falls back
     * to quickSaveFragment, so it may hold a QuickSaveFragment.
     */
    @JvmField
    protected var mainFragment: EvernoteFragment? = null
    /**
     * Headless fragment added without a container under the tag "QUICK_SAVE_FRAGMENT". It is
     * created in onCreate for headless non-HTML content and for quick send, or lazily in
     * onShareRequested.
     */
    protected var quickSaveFragment: QuickSaveFragment? = null
    /**
     * Set when the action is SWAP_RESOURCE or the QUICK_SEND extra is true; it selects the dialog
     * theme and the quick-send flow.
     */
    protected var quickSend = false
    /**
     * Mirrors mNonUIActivity and selects the transparent theme, so no editor UI or background is
     * shown.
     */
    protected var nonUiMode = false

    /**
     * True only for MIME type text/html; onShareRequested uses it to send the content through
     * saveClippedContent instead of the quick save fragment.
     */
    private var htmlClip = false
    public override fun isPinLockable(): Boolean {
        return true
    }

    override fun getGAName(): String {
        return "NewNoteActivity"
    }

    /**
     * Returns null because onCreate builds and adds the fragments itself.
     */
    public override fun createFragment(): EvernoteFragment? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.new_note_activity_layout
    }

    /**
     * Builds a ClipRequest from the intent's title, source, author and BASE_URL extras plus the
     * chosen notebook and tags, then ends the activity with RESULT_OK. A null intent ends it with
     * RESULT_CANCELED, and nothing is built.
     */
    private fun saveClippedContent(
        intent: Intent?,
        notebookInfo: QuickSendFragment.NotebookInfo?,
        tags: List<String>?
    ) {
        if (intent == null) {
            logger.error("intent is null", null)
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        // A missing EXTRA_TEXT becomes an empty selection instead of null.
        val content = intent.getCharSequenceExtra(Intent.EXTRA_TEXT) ?: ""
        val clipRequest = ClipDraftThread.ClipRequest(this, account)
        clipRequest.withTitle(intent.getStringExtra(Intent.EXTRA_TITLE))
        clipRequest.withTags(tags)
        clipRequest.withSource(intent.getStringExtra("SOURCE_URL"))
        clipRequest.withAuthor(intent.getStringExtra("SOURCE_APP"))
        clipRequest.withNotebook(notebookInfo)
        clipRequest.fromSelection(content, intent.getStringExtra("BASE_URL"))

        // We finish immediately when receiving the html content
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Resolves a listener in two steps: the request code maps to an action through OpenSdkActions,
     * and that action maps to a listener through UiListenerManager. When either step yields
     * nothing, only a warning is logged. The composer, OCR and super handlers below run for every
     * result either way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val message = androidx.appcompat.app.a_2.concat(
            "onActivityResult - requestCode = ",
            requestCode,
            "; resultCode = ",
            resultCode
        )
        var listener: EventCallback? = null
        logger.debug(message, null)

        OpenSdkLog.info(
            "openSDK_LOG.Tencent",
            "onActivityResultData() reqcode = " + requestCode + ", resultcode = " + resultCode + ", data = null ? " + (data == null) + ", listener = null ? " + true
        )
        val manager = UiListenerManager.getInstance()
        OpenSdkLog.info("openSDK_LOG.UIListenerManager", "onActivityResult req=$requestCode res=$resultCode")
        val listenerAction = OpenSdkActions.getAction(requestCode)
        // A null action leaves listener null, so the whole notification block below is skipped.
        if (listenerAction == null) {
            OpenSdkLog.warn(
                "openSDK_LOG.UIListenerManager",
                "getListner action is null! rquestCode=$requestCode"
            )
        } else {
            listener = manager.getListener(listenerAction)
        }
        if (listener == null) {
            OpenSdkLog.warn("openSDK_LOG.UIListenerManager", "onActivityResult can't find the listener")
        } else if (resultCode == Activity.RESULT_OK) {
            // A successful result with no data is reported with code -6.
            if (data == null) {
                android.support.v4.media.a_2.sendEvent(
                    -6,
                    "onActivityResult intent data is null.",
                    "onActivityResult intent data is null.",
                    listener
                )
            } else {
                // key_action picks the parsing scheme. Login replies, and any action outside the
                // four share, avatar and emotion actions (a null action included), read
                // key_error_code and key_response. Those four actions read the "result" and
                // "response" extras instead.
                val action = data.getStringExtra("key_action")
                if ("action_login" == action) {
                    val errorCode = data.getIntExtra("key_error_code", 0)
                    // A missing key_error_code defaults to 0, so an absent code counts as success.
                    if (errorCode == 0) {
                        val response = data.getStringExtra("key_response")
                        // A response that fails to parse is reported with code -4 and the raw
                        // text; a null response completes with an empty JSONObject.
                        if (response != null) {
                            try {
                                listener.onComplete(OpenSdkJson.parse(response))
                            } catch (e: JSONException) {
                                android.support.v4.media.a_2.sendEvent(
                                    -4,
                                    "服务器返回数据格式有误!",
                                    response,
                                    listener
                                )
                                OpenSdkLog.error(
                                    "openSDK_LOG.UIListenerManager",
                                    "OpenUi, onActivityResult, json error",
                                    e
                                )
                            }
                        } else {
                            OpenSdkLog.debug("openSDK_LOG.UIListenerManager", "OpenUi, onActivityResult, onComplete")
                            listener.onComplete(JSONObject())
                        }
                    } else {
                        OpenSdkLog.warn(
                            "openSDK_LOG.UIListenerManager",
                            "OpenUi, onActivityResult, onError = $errorCode"
                        )
                        android.support.v4.media.a_2.sendEvent(
                            errorCode,
                            data.getStringExtra("key_error_msg"),
                            data.getStringExtra("key_error_detail"),
                            listener
                        )
                    }
                } else if ("action_share" != action && "action_request_avatar" != action && "action_request_dynamic_avatar" != action && "action_request_set_emotion" != action) {
                    // Same handling as the login branch, but a parse failure is not logged.
                    val errorCode = data.getIntExtra("key_error_code", 0)
                    if (errorCode == 0) {
                        val response = data.getStringExtra("key_response")
                        if (response != null) {
                            try {
                                listener.onComplete(OpenSdkJson.parse(response))
                            } catch (e: JSONException) {
                                android.support.v4.media.a_2.sendEvent(
                                    -4,
                                    "服务器返回数据格式有误!",
                                    response,
                                    listener
                                )
                            }
                        } else {
                            listener.onComplete(JSONObject())
                        }
                    } else {
                        android.support.v4.media.a_2.sendEvent(
                            errorCode,
                            data.getStringExtra("key_error_msg"),
                            data.getStringExtra("key_error_detail"),
                            listener
                        )
                    }
                } else {
                    // Only the values "cancel", "error" and "complete" notify the listener; any
                    // other value, or null, notifies nothing.
                    val result = data.getStringExtra("result")
                    val response = data.getStringExtra("response")
                    if ("cancel" == result) {
                        listener.onCancel()
                    } else if ("error" == result) {
                        // Reports code -6 with the response text as the detail.
                        listener.onError(
                            Event2(
                                -6,
                                "unknown error",
                                android.support.v4.media.b_2.concat(response, "")
                            )
                        )
                    } else if ("complete" == result) {
                        try {
                            // With no response, the default {"ret": 0} is parsed, so the listener
                            // still gets a JSON object whose ret is 0.
                            listener.onComplete(JSONObject(response ?: "{\"ret\": 0}"))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            listener.onError(
                                Event2(
                                    -4,
                                    "json error",
                                    android.support.v4.media.b_2.concat(response, "")
                                )
                            )
                        }
                    }
                }
            }
        } else {
            // Any non-OK result code, such as RESULT_CANCELED, is reported as a cancel.
            listener.onCancel()
        }

        // These handlers run whether or not a listener was found above.
        NoteComposerUtils.handleActivityResult(requestCode, resultCode, data)
        OcrManager.getInstance().handleActivityResult(this, mainFragment, requestCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onActionBarHomeIconClicked() {
        // Does nothing when no fragment is attached.
        mainFragment?.requestFinish()
    }

    override fun onSearchRequested(): Boolean {
        // Reports the search request as handled without starting a search.
        return true
    }

    @Deprecated("Deprecated")
    override fun getHomeCustomView(): View? = null

    @SuppressLint("RtlHardcoded")
    override fun addCustomView(toolbar: Toolbar, view: View) {
        // Adds the view to the toolbar with default layout parameters.
        toolbar.addView(view)
    }

    override fun getMainFragment(): EvernoteFragment? {
        return this.mainFragment
    }

    /**
     * Collects only items that carry a URI and forwards them to the fragment as one
     * ACTION_SEND_MULTIPLE intent. For example, a drop of three items, two of them with URIs,
     * yields an intent holding those two URIs. It returns false when no item has a URI.
     */
    override fun handleDragDrop(view: View, event: DragEvent): Boolean {
        val clipData = event.clipData
        var handled = false
        if (clipData != null && clipData.itemCount != 0) {
            val uris = ArrayList<Uri>()
            for (i in 0 until clipData.itemCount) {
                val item = clipData.getItemAt(i)
                if (item != null && item.uri != null) {
                    uris.add(item.uri)
                }
            }
            if (uris.isEmpty()) {
                return false
            }
            // The grant is released right after handleDropIntent returns, so the fragment can read
            // the URIs only while that call runs.
            val permissions = ActivityCompat.requestDragAndDropPermissions(this, event)
            val dropIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            dropIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            // The drop counts as handled even when there is no fragment to receive it.
            handled = true
            dropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            this.mainFragment?.handleDropIntent(dropIntent)
            permissions?.release()
        }
        return handled
    }

    /**
     * Only a CeNoteFragment is told that a drag entered; the base class still decides the return
     * value.
     */
    override fun handleDragEntered(view: View, event: DragEvent): Boolean {
        val fragment = this.mainFragment
        if (fragment is CeNoteFragment) {
            fragment.onDragEntered()
        }
        return super.handleDragEntered(view, event)
    }

    /**
     * Forwards the sync event and always returns false, whatever the fragment does with it.
     */
    override fun handleSyncEvent(sender: Context, intent: Intent): Boolean {
        this.mainFragment?.handleSyncEvent(sender, intent)
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mShowDialogCallOrigin = CardProducer.CardTrigger.IN_NOTE
        var intent = getIntent()
        // A missing intent is replaced by an empty one, so the reads of action, type and extras
        // below never meet null.
        if (intent == null) {
            intent = Intent()
            setIntent(intent)
        }
        val action = intent.action
        val type = intent.type
        // Example: type text/html without QUICK_SEND gives htmlClip true and nonUiMode true, so
        // the clip is saved and the activity finishes inside onCreate.
        htmlClip = "text/html" == type
        val enex = "application/enex" == type
        val swapResource = "com.obnevio.action.SWAP_RESOURCE" == action
        var showSuperNote = false
        if (swapResource || intent.getBooleanExtra("QUICK_SEND", false)) {
            quickSend = true
        }
        // Example: type application/enex with QUICK_SEND true gives quickSend true but nonUiMode
        // false, so the clipper dialog theme is used.
        nonUiMode = intent.getBooleanExtra("FORCE_NO_UI", false) || !quickSend && (htmlClip || enex)
        mNonUIActivity = nonUiMode
        // Themes are applied before super.onCreate so they take effect when the window is created.
        if (mNonUIActivity) {
            setTheme(R.style.TransparentActivity)
        } else if (quickSend) {
            setTheme(R.style.Theme_ClipperDialog)
        }
        super.onCreate(savedInstanceState)
        // Fragments are built only on first creation; after recreation the fragment manager
        // restores them, and they are looked up by tag below.
        if (savedInstanceState == null) {
            if (nonUiMode) {
                if (htmlClip) {
                    // Notebook and tags are optional; each is read only when its extra is present.
                    val notebookGuid =
                        if (intent.hasExtra("NOTEBOOK_GUID")) intent.getStringExtra("NOTEBOOK_GUID") else null
                    val tags: ArrayList<String>? =
                        if (intent.hasExtra("TAG_NAME_LIST")) intent.getStringArrayListExtra("TAG_NAME_LIST") else null
                    saveClippedContent(
                        intent,
                        QuickSendFragment.NotebookInfo.loadInfo(notebookGuid, account),
                        tags
                    )
                } else {
                    // Other headless content, such as ENEX or FORCE_NO_UI, gets a quick save
                    // fragment with manual upload off. mainFragment stays null here and later
                    // falls back to it.
                    quickSaveFragment = QuickSaveFragment()
                    val args = Bundle()
                    args.putBoolean(
                        "KEY_MANUAL_UPLOAD",
                        false
                    ) // no user-actions to trigger upload
                    this.quickSaveFragment?.arguments = args
                }
            } else if (quickSend) {
                val preferences = AppPreferences2.getAppPreferences(applicationContext)
                var educationTitleBackup: String? = null
                var educationMessage: String? = null
                // The education title and message are passed only on the first quick send; the
                // flag is saved at once, so later launches pass nulls.
                if (!preferences.getBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", false)) {
                    educationTitleBackup = getString(R.string.create_note_education_title)
                    educationMessage = getString(R.string.create_note_education_message)
                    androidx.appcompat.widget.b_2.saveBoolean(preferences, "HAS_LAUNCHED_SHARE_NOTE_EDUCATION", true)
                }
                val saveBuilder = QuickSendFragment.Builder()
                saveBuilder.setToastWithNotebookNameId(R.string.saving_note_in_notebook)
                saveBuilder.setEducation(educationTitleBackup, educationMessage)
                saveBuilder.setSelectedNotebookGuid(if (intent.hasExtra("NOTEBOOK_GUID")) intent.getStringExtra("NOTEBOOK_GUID") else null)
                saveBuilder.setTags(if (intent.hasExtra("TAG_NAME_LIST")) intent.getStringArrayListExtra("TAG_NAME_LIST") else null)
                // Tag selection is hidden for ENEX imports.
                saveBuilder.setShowTags(!enex)
                saveBuilder.setCheckBox(null, false)
                saveBuilder.setShowShareButton(false)
                mainFragment = saveBuilder.build()
                // Here manual upload is on, so saving waits until onShareRequested reports the
                // user's choice.
                quickSaveFragment = QuickSaveFragment()
                val args = Bundle()
                args.putBoolean(
                    "KEY_MANUAL_UPLOAD",
                    true
                ) // user-actions to trigger upload
                this.quickSaveFragment?.arguments = args
            } else {
                val originateFrom = ContentClass.fromIntent(intent)
                // When redirection is enabled, the intent has no force_edit extra, and its content
                // class matches one of the four listed classes, the same intent is re-targeted to
                // a note-view activity. A FullScreenNoteActivity subclass picks the tablet
                // full-screen or phone drawer activity; other instances always use the phone
                // drawer activity. The return skips fragment setup and background styling.
                if (ActivityIntents.isNoteViewRedirectEnabled() && !intent.hasExtra("force_edit") && (originateFrom === ContentClass.PRIMARY || originateFrom.matches(ContentClass.SECONDARY) || originateFrom.matches(ContentClass.TERTIARY) || originateFrom === ContentClass.QUATERNARY)) {
                    if (this is FullScreenNoteActivity) {
                        intent.setClass(
                            this,
                            if (DisplayUtil.isTablet2()) DrawerTabletNoteViewFullScreenActivity::class.java else DrawerNoteViewActivity::class.java
                        )
                    } else {
                        DisplayUtil.isTablet2()
                        intent.setClass(this, DrawerNoteViewActivity::class.java)
                    }
                    startActivity(intent)
                    finish()
                    return
                }
                if (intent.getBooleanExtra(
                        "IS_FROM_RTE_HISTORY",
                        false
                    )
                ) {  // 旧版笔记回顾进入 回顾页
                    // The NoteVersion travels in the fragment's arguments under the same key, so
                    // the fragment can read it after recreation.
                    val noteVersion = intent.getSerializableExtra("RTE_HISTORY_CONTENT") as NoteVersion
                    mainFragment = VersionDetailFragment()
                    val args = Bundle()
                    args.putSerializable("RTE_HISTORY_CONTENT", noteVersion)
                    this.mainFragment?.arguments = args

                } else {
                    mainFragment = NewNoteFragment.newInstance(
                        this.account,
                        originateFrom,
                        intent.extractSource(this.account),
                        intent
                    )
                }
                // 判断是否展示闪念笔记录制
                val globalAccount =
                    ApiHelpers.getAccountForUser("AppComponents.accountManager()", "AppComponents.accountManager().account")
                // The voice super note is allowed only for a logged-in account that has super note
                // access and is not blocked.
                if (globalAccount.isLoggedIn) {
                    if (globalAccount.info().hasSuperNoteAccess()) {
                        if (!globalAccount.info().isSuperNoteBlocked()) {
                            showSuperNote = true
                        }
                    }
                }
                // When allowed and the intent's IntentAction kind is 2, the action is rewritten
                // and a SuperNoteFragment replaces the NewNoteFragment just built.
                if (showSuperNote && IntentAction.fromIntent(intent).kind == 2) {
                    intent.action = "com.obnevio.action.NEW_VOICE_NOTE"
                    mainFragment = SuperNoteFragment()
                }
            }
            // The tag "NewNoteFragment" must match the lookup in the restore branch, or
            // mainFragment will be null after recreation.
            if (mainFragment != null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.new_note_content, mainFragment!!, "NewNoteFragment").commit()
            }
            if (quickSaveFragment != null) {
                supportFragmentManager.beginTransaction()
                    .add(quickSaveFragment!!, "QUICK_SAVE_FRAGMENT").commit()
            }
        } else {
            mainFragment = supportFragmentManager.findFragmentByTag("NewNoteFragment") as EvernoteFragment?
            quickSaveFragment =
                supportFragmentManager.findFragmentByTag("QUICK_SAVE_FRAGMENT") as QuickSaveFragment?
        }
        // When no main fragment exists, as with headless ENEX content, the quick save fragment
        // takes its place so forwarded events still reach it. For an HTML clip both are null.
        if (this.mainFragment == null) {
            mainFragment = quickSaveFragment
        }
        // The faded background is applied only in the full editor mode.
        if (!this.quickSend && !nonUiMode) {
            val rootLayout = findViewById<View>(R.id.root)
            rootLayout.setBackgroundColor(this.resources.getColor(R.color.very_faded_black))
        }
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog) {
        // Dialog preparation goes to the fragment unless it is absent or has already exited.
        val frag = this.mainFragment
        if (frag != null && !frag.mbIsExited) {
            frag.onPrepareDialog(id, dialog)
        } else {
            super.onPrepareDialog(id, dialog)
        }
    }

    override fun onCreateDialog(id: Int): Dialog? {
        // Dialog creation follows the same rule: the fragment handles it unless it is absent or
        // already exited.
        val frag = this.mainFragment
        return if (frag != null && !frag.mbIsExited) {
            frag.onCreateDialog(id)
        } else {
            super.onCreateDialog(id)
        }
    }

    override fun buildDialog(id: Int, titleResId: Int): Dialog? {
        val fragment = this.mainFragment
        // Only a NewNoteFragment that passes isDialogOfFragment for this id builds the dialog;
        // every other case uses the base dialog.
        return if (fragment is NewNoteFragment<*> && com.davemorrissey.labs.subscaleview.c_2.isDialogOfFragment(id, fragment)) fragment.buildDialog(id, titleResId) else super.buildDialog(
            id,
            titleResId
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val fragment = this.mainFragment
        // The fragment sees the key first; when it returns true, the activity's default handling
        // is skipped.
        if (fragment != null && fragment.onKeyEvent(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        val fragment = this.mainFragment
        // Every user interaction reschedules autosave while a CeNoteFragment is shown.
        if (fragment is CeNoteFragment) {
            fragment.scheduleAutoSave()
        }
    }

    override fun onShareRequested(
        quickSendInfo: QuickSendFragment.NotebookInfo?,
        tags: ArrayList<String>?,
        userText: Boolean,
        manualUpload: Boolean
    ) {
        // A linked notebook is stored under LINKED_NOTEBOOK_GUID and any other under
        // NOTEBOOK_GUID; the activity's intent is updated before the quick save fragment is
        // created or refreshed.
        if (quickSendInfo != null) {
            if (quickSendInfo.isLinked) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", quickSendInfo.notebookGuid)
            } else {
                intent.putExtra("NOTEBOOK_GUID", quickSendInfo.notebookGuid)
            }
        }
        if (tags != null) {
            intent.putExtra("TAG_NAME_LIST", tags)
        }
        // An HTML clip is saved directly with the chosen notebook and tags, and the activity
        // finishes.
        if (htmlClip) {
            saveClippedContent(intent, quickSendInfo, tags)
        } else {
            intent.putExtra("NOTIFY", false)
            // The first request creates a quick save fragment with manual upload off. If one
            // already exists, such as the manual-upload fragment from quick-send mode, it is
            // refreshed instead.
            if (quickSaveFragment == null) {
                quickSaveFragment = QuickSaveFragment()
                val args = Bundle()
                args.putBoolean(
                    "KEY_MANUAL_UPLOAD",
                    false
                ) // no user-actions to trigger upload
                this.quickSaveFragment?.arguments = args
                supportFragmentManager.beginTransaction()
                    .add(
                        quickSaveFragment!!,
                        "QUICK_SAVE_FRAGMENT"
                    ).commit()
            } else {
                quickSaveFragment!!.refreshContent()
            }
        }
    }

    override fun onDestroy() {
        // The offer is fetched after the base teardown has run.
        super.onDestroy()
        CalvafenOfferController.fetchOffer()
    }

    companion object {
        /**
         * One logger is shared by every instance and subclass of this activity.
         */
        protected val logger = Logger2("NewNoteActivity", null)
    }
}
