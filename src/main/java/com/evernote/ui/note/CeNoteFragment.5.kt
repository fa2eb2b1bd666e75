package com.evernote.ui.note

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.evernote.AppPreferences
import com.evernote.android.ce.event.UserInfo
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.asynctask.NoteLinkAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.cardscan.CardscanNoteFragment
import com.evernote.client.LinkedNotebookInfo
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipDraftThread
import com.evernote.clipper.ClipTask
import com.evernote.clipper.UrlClip
import com.evernote.clipper.WebClipUtils
import com.evernote.crypto.DecryptionRequest
import com.evernote.help.DebounceTimer
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.AttachmentCe
import com.evernote.sharing.qzone.QzoneHost
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.DisplayUtil
import com.evernote.util.KeyboardUtils
import com.evernote.util.NoteInfoProvider
import com.evernote.util.ThreadUtils
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import crypt.CryptTextProcessor
import app.broadcast.ContextDeviceKt
import app.support.DragDropHelper
import java.io.IOException
import java.util.Collections
import app.space.ClipboardUtils
import app.space.LinkUtils
import logging.Logger2
import notes.ContentClass
import notes.POfflineNoteAdapter
import org.json.JSONObject
import roles.SpaceRole
import spaces.SpaceRepository
import strings.StringHelper
import app.tracking.TrackingParamKey

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.Listener, QzoneHost {

  interface OnSuccessCallback {
    fun onSuccess()
  }

  protected lateinit var contentView: View
  private var pendingAction: Runnable? = null

  @JvmField protected var editSkittle: EditSkittle? = null
  @JvmField protected var editRequested = false
  @JvmField var contentEncoder: CryptTextProcessor = CryptTextProcessor()

  private var isUserEditing = false
  private var inEditMode = false
  private var isLoading = false
  private var postComposerUpdate = false
  private var isDragging = false
  private var brokerOpened = false
  private var throttle = DebounceTimer(1000L)
  @JvmField protected var contentLoaded = false
  @JvmField protected var isNoteLocked = false

  override fun isEditingMode(): Boolean {
    return isUserEditing
  }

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
          AppPreferences.COMMON_EDITOR_UNDO_REDO_TIMEOUT.value().toLong())
    }
  }

  open fun updateEditSkittleAppearance() {
    // Version detail screens never update the edit skittle.
    if (this is VersionDetailFragment) {
      return
    }

    // Skittle state touches views, so an off-thread call reposts itself to the main thread and
    // returns without changing anything.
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
    android.support.v4.media.c_2.l("updateEditSkittleAppearance(): ", isEditable, LOG, null)

    // A non-editable note always shows as locked; when the lock is held by someone else and the
    // note is not read-only, tapping the skittle opens a dialog instead of showing a read-only
    // message.
    if (!isEditable) {
      editSkittle!!.setLocked(true)
      if (!isReadOnly() && isLockedByOther()) {
        LOG.debug("updateEditSkittleAppearance(): set lock click listener", null)
        editSkittle!!.setLockClickListener(Runnable { betterShowDialog(3378) })
      } else {
        if (!shouldAutoTitle()) {
          editSkittle!!.setReadOnlyMessage(getReadOnlyMessageRes())
        }
        editSkittle!!.setEditing(false)
      }
    } else {
      val editMode = inEditMode
      android.support.v4.media.c_2.l("updateEditSkittleAppearance(): in edit mode", editMode, LOG, null)
      if (editMode) {
        editSkittle!!.setEditing(true)
      } else {
        editSkittle!!.setLocked(false)
      }
    }

    // While finishing, the skittle is forced into editing state, overriding every branch above.
    if (isFinishing) {
      editSkittle!!.setEditing(true)
    }

    composerFocusHelper.setKeyboardVisible(isKeyboardVisible())
  }

  @Throws(IOException::class)
  override fun writeDraft() {
    android.support.v4.media.c_2.k(
        5, StringHelper.newBuilder("discardChangesAndExitEditMode(): setRichTextFromNote"), LOG, null)

    // exitEditMode runs in finally, so edit mode is left even when writing drafts or refreshing
    // attachments throws; the IOException still reaches the caller.
    try {
      exitDrafts(true)
      refreshAttachments()
    } finally {
      exitEditMode()
    }
  }

  override fun onNoteShareClicked() {
    Tracker.trackAction("note_share", "click_note_share", "", null)

    // Taps during pending operations are dropped rather than queued.
    if (hasPendingOperations()) {
      LOG.debug("onNoteShareClicked(): Pending actions exist, ignoring tap", null)

      return
    }
    // The share runs at once only when the draft manager is ready, content is loaded and nothing
    // is unsaved; otherwise the note is saved under a lock first and the same action runs as the
    // callback.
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

  protected open fun viewAttachment(attachment: Attachment) {
    // When the attachment has no guid, the first inline resource with the same CE reference and a
    // non-empty guid lends its guid; resources with an empty guid are skipped and the search goes
    // on.
    if (attachment.mGuid == null) {
      LOG.debug(
          StringHelper.newBuilder("viewAttachment(): guid not found for resource hash ")
              .append(attachment.getHashHex()).toString(),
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
                        .append(attachment.getHashHex()).toString(),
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

  open fun startEditing(runAfterEditing: Runnable?, fromRte: Boolean) {
    LOG.debug("startEditing()", null)

    // Only an RTE request enters edit mode; the skittle is refreshed only if the user was already
    // editing.
    if (fromRte && !inEditMode) {
      LOG.debug("startEditing(): entering edit mode", null)
      inEditMode = true
      if (isUserEditing) {
        updateEditSkittleAppearance()
      }
      refreshView()
    }

    // Already editing with a draft present means the callback runs and nothing else happens;
    // already editing without a draft falls through and the whole start sequence is repeated.
    if (isUserEditing) {
      LOG.debug("startEditing(): mIsUserEditing is true, exiting method", null)

      if (draft != null) {
        runAfterEditing?.run()
        return
      }

      LOG.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really " +
          "messed up state, lets redo this", null)
    }

    // On tablets focus and keyboard are applied on the main thread, directly when already there
    // and otherwise posted, and only while attached and with the keyboard hidden.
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

    // The note lock is requested only when the lock can be acquired and no changes are pending.
    if (pendingRunnable.canAcquireLock && !hasPendingChanges()) {
      LOG.debug("startEditing(): Can acquire note lock. Acquiring note lock ...", null)
      account.lockManager.acquireLock(noteGuid, isLinkedNotebook, isBusinessNote, syvoTroListener)
    }

    // Without a draft the callback waits until the note is saved; with one it runs at once.
    if (draft == null) {
      LOG.debug("startEditing(): draft is null, loading draft", null)
      runWhenSaved(runAfterEditing)
    } else {
      runAfterEditing?.run()
    }

    // The user-editing flag is set last, after the lock request and the callback scheduling.
    setUserEditing(true, false, false)
  }

  override fun onNoteSaved() {
    // A lock is requested after a save only while in edit mode.
    if (inEditMode) {
      LOG.debug("lock:onResume() in edit mode, lets try to lock", null)

      tryToAcquireLock(false)
    } else {
      LOG.debug("lock:onResume() no need to lock (yet)", null)
    }
  }

  open fun onAwarenessChanged(list: List<UserInfo>) {
    LOG.debug(
        StringHelper.newBuilder("###### awarenessChange portraits = ").append(list.size).toString(),
        null)
    awarenessBar.updatePortraits(list, getLocalUser())
  }

  override fun exitEditMode() {
    // The base class runs first; the local edit-mode flag is cleared afterwards.
    super.exitEditMode()
    LOG.debug("exitEditMode()", null)

    inEditMode = false

    if (composer != null) {
      if (composer.hasFocus() && mActivity != null && mActivity.isSoftKeyboardVisible) {
        LOG.debug("exitEditMode(): hide Keyboard", null)
        KeyboardUtils.hideKeyboard(mActivity, composer)
      }

      composer.setSelection(null)
      // After leaving edit mode the composer stays editable only for a non-Uno editor on a note
      // that is not read-only.
      composer.setEditable(!composer.isUnoEditor && !isReadOnly())

      if (composer.isUnoEditor) {
        composer.setUnoEditable(false)
      } else {
        composer.blur()
      }

      composer.setShowKeyboardOnResume(false)
    }

    setUserEditing(false, false, false)
    refreshTitle()
  }

  override fun getLayoutResId(): Int {
    return if (DisplayUtil.isTablet())
      R.layout.ce_new_note_layout_tablet
    else
      R.layout.ce_new_note_layout
  }

  open fun startEditMode() {
    if (this !is VersionDetailFragment) {
      startEditing(null, true)
    } else {
      editSkittle?.hide()
    }
  }

  override fun clipNoteToWeb(s: String) {
    val clip = UrlClip(
        account,
        noteHelper.getTitle(0),
        noteHelper.getGuid(0),
        if (isLinkedNotebook) noteHelper.getLinkedNotebookGuid(0) else null,
        ClipTask.ClipMode.FULL_PAGE,
        noteHelper.getNoteUrl(0))
    WebClipUtils.setContentClass(account, clip, ContentClass.CLIPPER)

    // The intent is re-targeted and started only on phones, so the tablet branch of the class
    // choice below is never taken here.
    if (!DisplayUtil.isTablet()) {
      val intent = mActivity.intent
      POfflineNoteAdapter.instance.prepareIntent(intent)
      intent.setClass(mActivity, if (DisplayUtil.isTablet()) TabletMainActivity::class.java else DrawerNoteViewActivity::class.java)
      startActivity(intent)
    }

    val clipRequest = ClipDraftThread.ClipRequest(mActivity, account)
    clipRequest.withSource(noteHelper.getTitle(0))
    clipRequest.withNotebookName(noteHelper.getGuid(0), isLinkedNotebook, s)
    clipRequest.fromUrl(noteHelper.getNoteUrl(0))

    // Editing is finished only on phones; tablets stay on the note.
    if (!DisplayUtil.isTablet()) {
      onFinishEditing()
    }
  }

  open fun openUri(uri: Uri) {
    // Drag state is cleared and the fragment marked as starting an activity before the broker is
    // launched with request code 120.
    brokerOpened = true
    isDragging = false
    isStartingActivity = true
    startActivityForResult(Intent(Intent.ACTION_VIEW, uri, appContext, URIBrokerActivity::class.java), 120)
  }

  protected open fun acquireSyvoTro(fromRTE: Boolean, isSaveDraft: Boolean, callback: OnSuccessCallback) {
    if (fromRTE) {
      mActivity.runOnUiThread(this::showRteConvertingDialog)
    }

    // A non-draft request saves the note only when it is dirty; a draft request saves drafts only
    // when the note is not read-only; the lock refresh follows either way.
    if (!isSaveDraft && isDirty()) {
      saveNote2(false, false)
    } else if (isSaveDraft && !isReadOnly()) {
      saveDrafts2(false, false, null, true)
    }

    account.lockManager.refreshLock(
        noteGuid, isLinkedNotebook, syvoTroToken, syvoTroRevision, isBusinessNote,
        RteConversionListener(callback))
  }

  override fun finishEditing() {
    // With pending changes this call does nothing.
    if (hasPendingChanges()) {
      return
    }

    // Already editing only reloads the note if needed; otherwise editing begins.
    if (isUserEditing) {
      loadNoteIfNeeded()
    } else {
      beginEditing(true)
    }
  }

  override fun isSaveEnabled(): Boolean {
    if (hostActivity != null && hostActivity.intent != null) {
      // The flag is read from the host intent each call, defaulting to false, and keeps its last
      // value when there is no host or intent.
      isLoading = hostActivity.intent.getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false)
    }

    return isLoading
  }

  override fun handleBack() {
    LOG.debug("lock:handleSyvoTroTimeout()", null)

    saveIntermediate2(true, false, LockTimeoutListener(this))
  }

  override fun isEditingSupported(): Boolean {
    // Card scan notes never support editing, even when writable.
    return !isReadOnly() && (this as Any) !is CardscanNoteFragment
  }

  override fun onNoteLoaded() {
    // The scroll view accepts dropped URI lists and the composer accepts dropped plain text.
    scrollView?.let {
      DragDropHelper.setupDropTarget(it, dragListener, arrayOf("text/uri-list"))
    }

    DragDropHelper.setupDropTarget(composer, editBoxDragListener, arrayOf("text/plain"))
  }

  override fun refreshToolbarMenu() {
    super.refreshToolbarMenu()
    updateMenuState()
    if (hostActivity is NewNoteActivity) {
      // The delayed composer update runs only in NewNoteActivity, on a tablet or large screen, in
      // landscape, and only when postComposerUpdate is set.
      if ((DisplayUtil.isTablet() || DisplayUtil.isLargeScreen2())
          && ContextDeviceKt.isLandscape(mActivity) && postComposerUpdate) {
        composer.postDelayed(DelayedComposerRunnable(this), 100L)
      }
    }
  }

  override fun handleActivityResult(resultCode: Int, data: Intent?) {
    // data is dereferenced only for an OK result; a changed notebook makes the base handling wait
    // until editing has started.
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
    // Editability is refreshed as a side effect, and recording is always reported as supported.
    updateEditability(false)

    return true
  }

  @Throws(Exception::class)
  override fun applyEdits(contentToParse: String) {
    // The encoding has to match the editor type, since Uno and CE editors take different command
    // formats.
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
        account.lockManager.acquireLock(noteGuid, isLinkedNotebook, isBusinessNote, RteLockListener(this, offline, callback))
      } else {
        acquireSyvoTro(offline, false, callback)
      }
    } catch (e: Exception) {
      showToast(R.string.convert_rte_failed_lock)
    }
  }

  protected open fun trackRteEvent(label: String) {
    Tracker.trackWithParams("RTE", label, " ", NoteIdParams(this))
  }

  open fun showDecryptDialog(
      attachmentInfo: JSONObject,
      hint: String,
      quiz: String,
      callback: String
  ) {
    contentEncoder.setCryptInfo(attachmentInfo)
    decryptionRequest = DecryptionRequest(hint, callback, quiz)
    showDialog(3410)
  }

  override fun buildDialog(id: Int, flags: Int): Dialog? {
    // The lock dialog is not built while changes are pending; the null result means no dialog is
    // shown.
    if (id == 3428) {
      if (hasPendingChanges()) {
        return null
      }

      return this.createLockDialog(id)
    }

    return super.buildDialog(id, flags)
  }

  protected open fun copyNoteLink() {
    try {
      Tracker.trackEvent("internal_android_context", "NewNoteFragment", "copy_note_link", 0L)

      val noteNoteEvernoteGuid = noteHelper.getGuid(0)
      val userId = account.userId
      val noteStoreUrl = account.info.webApiUrlPrefix
      // Personal notes build the link from the account's own user id and URL prefix; linked notes
      // fetch the owner's id and prefix first.
      if (isLinkedNotebook) {
        val linkedNBGuid = noteHelper.getLinkedNotebookGuid(0)
        NoteLinkAsyncTask(account, linkedNBGuid, object : TaskCallback {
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

  protected open fun duplicateNote(
      targetNotebookGuid: String?,
      targetLinked: Boolean,
      targetName: String?,
      workspaceGuid: String?,
      spaceGuid: String?
  ) {
    DuplicateNoteAsyncTask(this, NoteInfoProvider.getInstance().getNote(account, noteGuid), notebookGuid,
        isLinkedNotebook, targetNotebookGuid, targetLinked, workspaceGuid, spaceGuid,
        object : TaskCallback {
          override fun onCancelled() {
            LOG.debug("cancelled - called", null)
          }

          override fun onResult(e: Exception?, data: Any?) {
            if (isAttachedToActivity()) {
              // An error shows a create-error toast; a null result with no error shows nothing.
              if (e != null) {
                ToastUtils.showMessageWithGravity(R.string.create_error, Toast.LENGTH_SHORT, 0)
              } else if (data != null) {
                // Without a target name a plain done message is shown; otherwise the message names
                // the target and whether it was a notebook or a space.
                if (targetName == null) {
                  ToastUtils.showMessageWithGravity(R.string.done, Toast.LENGTH_SHORT, 0)
                } else {
                  // A workspace or space target means the copy went to a space.
                  val toSpace = !(TextUtils.isEmpty(workspaceGuid) && TextUtils.isEmpty(spaceGuid))
                  if (toSpace) {
                    Tracker.trackAction("SPACE", "copy_note", "copy_note_success", null)
                  }
                  val fragment: Fragment = this@CeNoteFragment
                  ToastUtils.showMessage(fragment.getString(R.string.note_duplicated, targetName,
                      fragment.getString(if (toSpace) R.string.spaces else R.string.notebook)),
                      Toast.LENGTH_SHORT)
                }
              }
            }
          }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
  }

  open fun updateEditability(ignoreUnoEditor: Boolean) {
    // Posted to the handler, so editability and title focus are applied on a later pass of the
    // handler's thread rather than within the caller's frame.
    mHandler.post(object : Runnable {
      override fun run() {
        val isEditable = isEditable()
        if (ignoreUnoEditor) {
          composer.setEditable(isEditable)
        } else {
          // Unless the caller asks to ignore it, the Uno editor is never made editable through
          // this path.
          composer.setEditable(!composer.isUnoEditor && isEditable)
        }

        var titleFocusable = !noteAttributes.titleLocked
        // In a space only owners and content managers may edit the title.
        if (titleFocusable) {
          // A role of 0 is read as no space role for this note, so the title keeps whatever
          // focusability the title lock gave it; any other role grants title edits only to the
          // owner and content-manager ordinals.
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
    return noteFileStore.createTempPath()
  }

  override fun onEditTextReset(editText: EditText) {
    // The keyboard is hidden on reset only outside edit mode, so editing keeps it open.
    if (!inEditMode) {
      LOG.debug("onCancelDecryptDialog(): hide Keyboard", null)
      KeyboardUtils.hideSoftInput(mActivity, editText.windowToken, 0)
    }

    super.onEditTextReset(editText)
  }

  open fun getTrackingParams(): Map<TrackingParamKey, String> {
    return NoteIdParams(this)
  }

  companion object {
    @JvmField
    protected val LOG: Logger2 = Logger2.create(CeNoteFragment::class.java)
  }
}
