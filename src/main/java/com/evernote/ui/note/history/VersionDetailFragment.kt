/*
 * Read-only detail screen for one saved note version, built on the shared note fragment. It reads
 * the version from its arguments, shows the formatted timestamp and a row of contributor portraits
 * in a header, and loads the snapshot into the composer. Any menu item opens a bottom sheet with
 * two actions, save-as-note and restore, and both stop with a toast when offline. Restore asks for
 * confirmation, captures the editor content on an IO thread, then checks the pay wall and size
 * limit on the main thread before returning the result to the activity. Companion helpers expose
 * private state to the task classes in this package.
 */
package com.evernote.ui.note.history

import android.app.Dialog
import app.obveto.CancelListener
import app.obveto.DialogDismissListener
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.noteversion.ItemHistoryPortraitAdapter
import com.evernote.ui.note.noteversion.PortraitLayoutManager
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.evernote.widget.PortraitPopupWindowUtil
import com.obnevio.evertask.R
import com.obnevio.supernote.note.SuperNoteFragment
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import logging.Logger2

class VersionDetailFragment : SuperNoteFragment() {
    /**
     * This is lateinit and is assigned in onViewCreated. getAnalyticsName, handleNewNoteIntent and
     * getNoteVersion throw if they run before that assignment.
     */
    private lateinit var noteVersion: NoteVersion
    /**
     * Progress dialog for save-as-note. saveAsNote sets it, and dismissProgressDialog closes it,
     * doing nothing while it is still null.
     */
    private var progressDialog3: Dialog? = null

    /**
     * Lays out the contributor portraits horizontally. Tapping any item ignores the position and
     * opens a popup listing all users.
     */
    private fun initHeaderAdapter(note: NoteVersion) {
        val layoutManager: LinearLayoutManager = PortraitLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvVersionHistoryHeader.layoutManager = layoutManager
        val adapter = ItemHistoryPortraitAdapter(requireContext())
        rvVersionHistoryHeader.adapter = adapter
        adapter.users = note.userInfos
        adapter.listener = object : ItemHistoryPortraitAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                PortraitPopupWindowUtil.show(requireContext(), rvVersionHistoryHeader, adapter.users)
            }
        }
    }

    private fun showRestoreConfirmDialog() {
        // The message embeds the header title text, which onViewCreated has set to the formatted
        // version timestamp.
        val message: String = getString(R.string.note_history_restore_confirm_desc, titleVersionHistoryHeader.text)
        ENAlertDialogBuilder(mActivity)
            .setTitle(R.string.note_history_restore_confirm_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                showProgressDialog2(3386)
                // These holders are shared by the two tasks. ContentCaptureTask writes them on an
                // IO thread, and RestoreVersionTask reads them on the main thread only after the
                // capture has completed.
                val content = Ref.ObjectRef<String>()
                content.element = ""
                val resources = Ref.ObjectRef<ArrayList<DraftResource>>()
                resources.element = ArrayList()
                // Only completion is handled, so the restore step runs solely when the capture
                // finishes without throwing.
                Completable.fromAction(ContentCaptureTask(this, content, resources))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RestoreVersionTask(this, content, resources))
            }
            .setNegativeButton(R.string.cancel, DialogDismissListener)
            .setOnCancelListener(CancelListener)
            .create()
            .show()
    }

    /**
     * The analytics name is the version's snapshot string itself.
     */
    override fun getAnalyticsName(): String = noteVersion.snapshot

    /**
     * Instead of setting a title, this hides the convert banner and the status container. Either
     * one is skipped if it is null.
     */
    override fun refreshTitle() {
        mConvertRteBanner?.visibility = View.GONE
        statusContainer?.visibility = View.GONE
    }

    override fun getMenuResId(): Int = R.menu.version_history_detail_menu

    override fun getFragmentName(): String = VersionDetailFragment::class.java.name

    /**
     * Every menu item opens the same sheet, whichever item was selected, and the event is always
     * reported as handled.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val bottomDialog = VersionDetailBottomDialog(object : VersionDetailBottomDialog.ActionListener {
            override fun onSaveToNote() {
                // When offline, this shows a toast and returns before the save starts, so no
                // tracking event is logged either.
                if (DisplayUtils.isOffline(context)) {
                    ToastUtils.makeToast(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
                    return
                }
                saveAsNote(this@VersionDetailFragment)
                Tracker.logEvent(
                    "RTE", "click_save_as_note", "",
                    "note_id=" + getNoteId(this@VersionDetailFragment) + ",user_id=" + account.getUserId()
                )
            }

            override fun onRestoreToNote() {
                // Same offline guard as the save action. When offline, neither the confirmation
                // dialog nor the tracking event happens.
                if (DisplayUtils.isOffline(context)) {
                    ToastUtils.makeToast(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
                    return
                }
                restoreThisVersion(this@VersionDetailFragment)
                Tracker.logEvent(
                    "RTE", "click_restore_this_version", "",
                    "note_id=" + getNoteId(this@VersionDetailFragment) + ",user_id=" + account.getUserId()
                )
            }
        })
        // The sheet is shown on the activity's fragment manager with an empty tag.
        bottomDialog.show(requireActivity().supportFragmentManager, "")
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the version header and hides the regular bottom sheet, so the page works only as a
        // preview.
        containerVersionHistoryHeader.visibility = View.VISIBLE
        titleVersionHistoryHeader.visibility = View.VISIBLE
        rvVersionHistoryHeader.visibility = View.VISIBLE
        val bottomSheet = requireView().findViewById<RelativeLayout>(R.id.bottom_sheet)
        bottomSheet.visibility = View.GONE
        // The version must be passed under this key. requireArguments throws when no arguments
        // exist, and the non-null cast fails when the value is missing.
        noteVersion = requireArguments().getSerializable("RTE_HISTORY_CONTENT") as NoteVersion

        val format = "yyyy-MM-dd HH:mm"
        // The pattern gives year-month-day and 24-hour hour:minute with no seconds. It uses the
        // default locale and the device time zone.
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        titleVersionHistoryHeader.text = sdf.format(noteVersion.ts)

        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "###### snapShot = " + noteVersion.snapshot + ",,,,," + noteVersion.ts)
        }
        initHeaderAdapter(noteVersion)
        // Being offline only shows a toast here; the page still loads and the tracking event below
        // still fires.
        if (DisplayUtils.isOffline(context)) {
            ToastUtils.makeToast(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
        }
        Tracker.logEvent(
            "RTE", "show_version_detail_page", "",
            "note_id=" + noteGuid + ",user_id=" + account.getUserId()
        )
    }

    /** The page shows the version's body (the screen opens no note of its own). */
    override fun handleNewNoteIntent(intent: Intent?) {
        // Depends on noteVersion having been assigned already. The intent argument is never read.
        composer.setRichText(noteVersion.snapshot, null)
    }

    override fun onKeyDown2(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key yields false; every other key returns true.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else true
    }

    override fun finishEditing2() {
        // Ending editing simply finishes the host activity.
        mActivity.finish()
    }

    override fun getDialogId(): Int = DIALOG_ID

    companion object {
        const val DIALOG_ID = 0

        /**
         * This only opens the confirmation dialog. The capture and restore start when the user
         * presses OK.
         */
        fun restoreThisVersion(fragment: VersionDetailFragment) {
            fragment.showRestoreConfirmDialog()
        }

        fun checkNoteSizeLimit(
            fragment: VersionDetailFragment,
            content: String,
            resources: List<DraftResource>
        ): Boolean {
            // The total is the content's character count plus each resource's mLength, and it is
            // stored on the fragment. For example, 1000 characters with resources of 2000 and 3000
            // gives 6000.
            fragment.contentSize = content.length.toLong()
            for (resource in resources) {
                fragment.contentSize =
                    fragment.contentSize + resource.mLength
            }
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "###### isArriveMaxWithSingeNote total size: " + fragment.contentSize)
            }
            // When the total exceeds the account's maximum, the size banner is shown. Returning
            // true tells the caller to stop.
            if (FileUtils2.exceedsMaxNoteSize(
                    fragment.account.info(),
                    fragment.contentSize, fragment.maxNoteSize()
                )
            ) {
                EvernoteBanner.showNoteSizeBanner(fragment.mActivity, fragment)
                return true
            }
            return false
        }

        fun checkPayWall(
            fragment: VersionDetailFragment,
            content: String,
            resources: List<DraftResource>
        ): Boolean {
            // This recomputes the same total as checkNoteSizeLimit, so running the two checks in
            // either order leaves contentSize unchanged.
            fragment.contentSize = content.length.toLong()
            for (resource in resources) {
                fragment.contentSize =
                    fragment.contentSize + resource.mLength
            }
            val info = fragment.account.info()
            // Uses the uploaded amount already cached in the account info. The refresh that
            // RestoreVersionTask starts afterwards does not affect this check.
            val uploadedSize = info.uploaded
            val uploadedLimit: Long = fragment.account.info().uploadLimit
            val uploadSize: Long = fragment.contentSize
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(
                    3, null, null,
                    "###### verifyPayWall uploadedSize: " + uploadedSize + " ----uploadSize: " + uploadSize + " ---uploadedLimit: " + uploadedLimit
                )
            }
            // A strict comparison. For example, uploaded 900 plus a 150 note against a limit of
            // 1000 gives 1050, so the pay wall shows. A total of exactly 1000 passes.
            if (uploadedSize + uploadSize > uploadedLimit) {
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "###### verifyPayWall off limit size")
                }
                fragment.showPayWall(fragment.account.info())
                return true
            }
            return false
        }

        fun refreshUploadedSize(fragment: VersionDetailFragment) {
            try {
                // Fire-and-forget: the sync-state query runs on IO and its value is only logged.
                // The try covers building and subscribing, not failures raised later inside the
                // subscriber.
                Observable.create(UploadedSizeSubscriber(fragment))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UploadedSizeLogger)
            } catch (e: Exception) {
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(
                        3, null, null,
                        "###### changeUploadedSize error：$e"
                    )
                }
            }
        }

        private fun saveAsNote(fragment: VersionDetailFragment) {
            // Indeterminate and not cancellable by back press or an outside touch, so it stays
            // until dismissProgressDialog closes it.
            fragment.progressDialog3 = ProgressDialog(fragment.mActivity).apply {
                isIndeterminate = true
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setMessage(fragment.appContext.getString(R.string.saving_note))
                show()
            }
            val content = Ref.ObjectRef<String?>()
            content.element = ""
            val resources = Ref.ObjectRef<List<DraftResource>?>()
            resources.element = ArrayList<DraftResource>()
            // Each call gets its own random GUID. The subscriber and the consumer receive the same
            // GUID and the same holders, so the consumer sees what the IO-side subscriber stored.
            val noteGuid = Evernote.randomUuid()
            Observable.create(SaveNoteSubscriber(fragment, content, resources, noteGuid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    SaveNoteConsumer(
                        fragment,
                        content,
                        resources,
                        noteGuid
                    )
                )
        }

        fun dismissProgressDialog (fragment: VersionDetailFragment) {
            fragment.progressDialog3?.dismiss()
        }

        /**
         * These accessors let the task classes in this package read the fragment's private or
         * inherited state.
         */
        fun getNoteContent(fragment: VersionDetailFragment) = fragment.noteContent

        fun getNoteTitle(fragment: VersionDetailFragment) = fragment.noteTitle

        fun getNoteId(fragment: VersionDetailFragment) = fragment.noteGuid

        fun getEditor(fragment: VersionDetailFragment): RichTextComposerCe = fragment.mEditTextContent

        fun getNoteVersion(fragment: VersionDetailFragment) = fragment.noteVersion

        fun getVersionHeaderRecycler(fragment: VersionDetailFragment) = fragment.rvVersionHistoryHeader

        fun getTitleView(fragment: VersionDetailFragment) = fragment.titleVersionHistoryHeader
    }
}
