package com.evernote.ui.note

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import logging.Logger2
import com.evernote.AppPreferences
import com.evernote.cardscan.CardscanNoteFragment
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.RightDrawerCeMenuActivity
import com.evernote.sharing.qzone.QzoneHost
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.AttachmentExportAdapter
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.AppServiceLocator
import com.evernote.util.DisplayUtil
import com.evernote.util.FeatureFlags
import com.evernote.util.ToolbarUtils
import com.obnevio.evertask.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.supernote.note.SuperNoteFragment
import display.isLandscape
import app.velvitra.VelviTraNoteStore
import app.config2.ConfigManager
import content.ContentClass
import note.editing.DraftSource
import permission.SpaceRole
import share.ShareDispatcher

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.StretchListener, QzoneHost {
    private var actionMenuItem: MenuItem? = null
    private var alertDialog: AlertDialog? = null

    companion object {
        protected val LOG = Logger2.create(CeNoteFragment::class.java)
    }

    protected var hasPendingChanges = false

    private var inEditMode = false

    private var isDragging = false

    private var brokerOpened = false

    /**
     * Handles sync broadcasts that concern the open note.
     */
    override fun onBroadcastReceived(context: Context, intent: Intent): Boolean {
        LOG.verbose("handleSyncEvent()::start::mbExited=$mbIsExited action=" + intent.action, null)
        // Broadcasts that arrive after exit, before attachment or with no note loaded are reported
        // as unhandled, and the superclass is never consulted.
        if (!isAttachedToActivity || mbIsExited || mNote == null) {
            return false
        }
        val action = intent.action
        if ("com.obnevio.action.CHUNK_DONE" == action && !isNewNote) {
            val guid1 = linkedNotebookGuid
            // The chunk-done broadcast is expected to carry extras. A chunk-done intent with no
            // extras throws here.
            val guid2 = intent.extras!!.getString("linked_notebook_guid")
            LOG.debug("handleSyncEvent(): Chunk Done: $guid1 / $guid2", null)
            // Refresh only when both GUIDs are null, or when both are present and equal. A linked
            // notebook chunk therefore never refreshes a personal note, and the reverse also
            // holds.
            if ((guid1 == null && guid2 == null) || (guid1 != null && guid1 == guid2)) {
                if (isResumed) {
                    refreshNoteAsync("Action Chunk Done containing this notebook, so update", true)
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
            // A save broadcast with note_type 3 is ignored and returned as unhandled.
            if (3 == intent.getIntExtra("note_type", 0)) {
                return false
            }
            if (noteGuid == null) {
                return false
            }
            // The old_guid comparison also matches a note whose GUID has just changed, such as a
            // new note that received its server GUID on save.
            if (brokerOpened && (TextUtils.equals(guid, noteGuid) || noteGuid == intent.getStringExtra("old_guid"))) {
                LOG.debug("Note $noteGuid was saved after opening a noteLink", null)
                isDragging = true
            }
            // This catches saves made elsewhere, for example in a widget, while this activity was
            // not started. Only a matching current GUID counts here, and old_guid is not checked.
            if (!mActivity.isActivityStarted) {
                if (TextUtils.equals(guid, noteGuid)) {
                    LOG.debug("Note $noteGuid was saved outside (e.g.in widget), while activity was in pause", null)
                    isDragging = true
                }
            }
        } else if ("com.obnevio.action.NOTE_UPLOADED" == action) {
            val new_guid = intent.getStringExtra("guid")
            val old_guid = intent.getStringExtra("old_guid")
            val notebookGuid = intent.getStringExtra("notebook_guid")
            // The GUID swap finishes before the callback runs. The reload and the notebook update
            // then happen in the callback, after the changed GUID is in place.
            handleGuidChange(old_guid, new_guid).o(vn.a_2.b()).u(xn.f_2 {
                if (isNewGuidMode()) {
                    reloadAfterUpload(this@CeNoteFragment)
                }
                this@CeNoteFragment.notebookGuid = notebookGuid
            }, zn.a_2.e, zn.a_2.c)
        } else if (TextUtils.equals(guid, noteGuid)) {
            if ("com.obnevio.action.REMINDER_UPDATED" == action) {
                refreshNoteAsync(action, false)
            } else if ("com.obnevio.action.CONTENT_DONE" == action) {
                if (TextUtils.equals(guid, noteGuid)) {
                    // Content is reloaded only when the broadcast USN differs from the loaded
                    // note's USN. This skips a reload for content that is already current.
                    if (intent.getIntExtra("usn", 0) != mNote.getUsn(0)) {
                        refreshNoteAsync(action, false)
                    }
                }
            } else if ("com.obnevio.action.NOTE_UPDATED_INTERNAL" == action) {
                if (TextUtils.equals(guid, noteGuid)) {
                    refreshNoteAsync(action, false)
                }
            }
        }
        // The superclass sees every broadcast that gets this far, including ones handled above.
        return super.onBroadcastReceived(context, intent)
    }

    override fun createEditorListener(): DraftSource {
        return DraftState(this)
    }

    override fun requestEditorFocus() {
        composer.requestFocusFromTitle()
    }

    /**
     * Pending changes show the published icon as is. Otherwise the plain send icon is wrapped and
     * tinted: gray in trash, green elsewhere.
     */
    protected fun getSendIcon(): Drawable {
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

    /**
     * Only figure attachments are returned. The non-figure export items are collected and then
     * dropped.
     */
    public val attachments: ArrayList<Attachment>
        get() {
            val figureAttachments = ArrayList<Attachment>()
            val notFigures = ArrayList<AttachmentExportAdapter.ExportItem>()
            addUnsavedResources(figureAttachments, notFigures)
            return figureAttachments
        }

    override fun updateMenuItem(menu: Menu, menuItem: MenuItem) {
        // The source URL must be non-null and match the WEB_URL pattern. The same flag drives both
        // clip_again and goto_source.
        val isUrlSource = (mNote != null && mNote.getSourceUrl(0) != null && android.util.Patterns.WEB_URL.matcher(mNote.getSourceUrl(0)).matches())
        // A note with no co-space role falls back to role 0 and an empty space id.
        val info: jo.j_2<Int, String>? = VelviTraNoteStore().getRoleAndSpaceIdByNote(noteGuid).g(jo.j_2(0, ""))
        // Role 0 or no info means a non-shared note, which gets full editor rights. Otherwise only
        // OWNER and MANAGER_CONTENT can duplicate, copy links, delete or open work chat.
        val hasEditorPermission = (info == null || info.first == 0 || SpaceRole.valueOf(info.first) == SpaceRole.OWNER || SpaceRole.valueOf(info.first) == SpaceRole.MANAGER_CONTENT)
        when (menuItem.itemId) {
            R.id.btn_save_n_continue, R.id.discard -> {
                menuItem.isEnabled = isSaveAndContinueEnabled2()
                menuItem.isVisible = !isInTrash()
            }
            R.id.ce_command -> menuItem.isVisible = AppServiceLocator.features().isCeCommandEnabled() && !isInTrash()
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
                    // The template check runs off the main thread. The item's visibility is set
                    // later by the consumers on the main thread, so it is not final when this
                    // method returns.
                    do_.a_2.l(io.reactivex.internal.operators.single.b_2(TemplateCheckOnSubscribe(this)))
                            .C(eo.a_2.b())
                            .t(vn.a_2.b())
                            .A(MenuItemUpdateConsumer(this, menuItem), MenuItemErrorConsumer(this, menuItem))
                }
            }
            R.id.create_shortcut, R.id.remove_shortcut -> {
                menuItem.isVisible = !isInTrash()
                if (!isInTrash()) {
                    super.updateMenuItem(menu, menuItem)
                    // The right drawer mirrors the shortcut items, so it is rebuilt after the
                    // superclass sets their state.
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
                    // A new note has no saved state for the superclass to check, so delete stays
                    // enabled.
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
                    // Export is disabled while there are unsaved changes, and also when export is
                    // blocked for this note.
                    menuItem.isEnabled = !AppServiceLocator.accountManager().currentAccount().noteHelper().isExportBlocked(noteGuid, false) && !isSaveAndContinueEnabled2()
                }
            }
            R.id.export_res -> menuItem.isVisible = (composer as RichTextComposerCe).attachments.getCount() > 0 && !AppServiceLocator.features().isResourceExportDisabled()
            R.id.expunge_note -> {
                if (isInTrash()) {
                    // Linked notes take the expunge restriction from the header bar's notebook.
                    // Personal notes take it from their own notebook. A missing source allows
                    // expunge.
                    if (isLinked) {
                        menuItem.isVisible = homeHeaderSelectBar == null || !homeHeaderSelectBar.isNoExpungeNotes
                    } else {
                        menuItem.isVisible = notebook == null || !notebook.isNoExpungeNotes
                    }
                } else {
                    menuItem.isVisible = false
                }
            }
            R.id.fit_to_screen -> menuItem.isVisible = false
            R.id.fix_rte_note -> menuItem.isVisible = (isRteNote() && ConfigManager.getInstance().getBoolean("rte_show_repair_menu", true))
            R.id.full_screen -> {
                val mainActivity = mActivity
                menuItem.isVisible = mainActivity is TabletMainActivity && !(mainActivity as TabletMainActivity?)!!.isFullScreen()
                val mainActivity1 = mActivity
                menuItem.isVisible = mainActivity1 is MainActivity && !((DisplayUtil.isTablet() || DisplayUtil.isLargeScreen()) && mainActivity1.isLandscape)
            }
            R.id.full_screen_off -> {
                val mainActivity = mActivity
                menuItem.isVisible = mainActivity is TabletMainActivity && (mainActivity as TabletMainActivity?)!!.isFullScreen()
                val mainActivity1 = mActivity
                menuItem.isVisible = mainActivity1 is MainActivity && (DisplayUtil.isTablet() || DisplayUtil.isLargeScreen()) && mainActivity1.isLandscape
            }
            R.id.goto_source -> menuItem.isVisible = isUrlSource
            R.id.goto_note_version_list -> {
                if (noteGuidText != null) {
                    var isNoteOwner = false
                    // A failed source lookup leaves isNoteOwner false, which hides the version
                    // list instead of failing the menu update.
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
                // The superclass sets the enabled state first. The on-screen undo and redo buttons
                // are then synced to it, and visibility is narrowed afterwards.
                super.updateMenuItem(menu, menuItem)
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
            R.id.search_in_note -> menuItem.isVisible = AppServiceLocator.features().isEnabled(FeatureFlags.Feature.IN_NOTE_SEARCH, getAccount()) && !isInTrash()
            R.id.simplify_formatting -> menuItem.isVisible = !isReadOnly() && !isEditingDisabled() && !isInTrash()
            R.id.slideshow -> {
                var count = 0
                val iterator: kotlin.collections.Iterator<*> = (composer as RichTextComposerCe).attachments.iterator()
                while (iterator.hasNext()) {
                    val attachment = iterator.next() as DraftResource
                    val mime = attachment.mMime
                    // Only images and videos count for the slideshow. Resources with an ink
                    // signature are excluded even when their MIME type matches.
                    if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/")) && attachment.mInkSignature == null) {
                        ++count
                    }
                }
                menuItem.isVisible = count > 0 && !isInTrash()
                // The item is kept disabled until the note has loaded, so a slideshow cannot start
                // on partial content.
                menuItem.isEnabled = noteLoaded
            }
            R.id.note_view_send -> {
                menuItem.isEnabled = true
                menuItem.isVisible = !inEditMode
                menuItem.icon = getSendIcon()
            }
            R.id.note_view_share -> {
                if (ShareDispatcher.getInstance().isShareEnabled()) {
                    menuItem.isVisible = !isInTrash()
                    if (!isInTrash()) {
                        super.updateMenuItem(menu, menuItem)
                    }
                } else {
                    menuItem.isVisible = false
                }
                getHostActivity()?.let {
                    // A missing CO_SPACE_ROLE extra defaults to OWNER, so notes opened without it
                    // stay shareable.
                    menuItem.isEnabled = it.intent.getIntExtra("CO_SPACE_ROLE", SpaceRole.OWNER.role) == SpaceRole.OWNER.role
                }
                // The stored co-space role can override the intent: any non-owner role disables
                // sharing even when the intent said OWNER.
                if (VelviTraNoteStore().hasNote(noteGuidText).g(false) == true) {
                    val roleAndSpace: jo.j_2<Int, String> = VelviTraNoteStore().queryRoleAndSpaceId(noteGuidText, getAccount().getUserId().toString()).f()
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
        get() = mDraft.getAccountInfo().getUsername()

    val shareActivity: Activity?
        get() = super.getHostActivity()

    override fun getEditorToolbar(): ContentClass {
        return if (mDraft == null) ContentClass.DEFAULT else mDraft.getContentClass()
    }
    /**
     * This builds drawer states from the current options menu, in menu order with one state per
     * item. Items with no case below keep the defaults of MenuItemState.
     */
    val menuItemStates: ArrayList<RightDrawerCeMenuActivity.MenuItemState>
        get() {
            val menuItems = ToolbarUtils.getMenuItems(optionsMenu)
            val ret = ArrayList<RightDrawerCeMenuActivity.MenuItemState>(menuItems.size)
            menuItems.forEach {
                val state = RightDrawerCeMenuActivity.MenuItemState(it)
                when (it.itemId) {
                    R.id.convert_note_to_pdf, R.id.export_res, R.id.context, R.id.note_stats, R.id.goto_note_version_list->{
                        // Auto-titled notes in the trash have these items disabled even when the
                        // menu item itself is enabled.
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
                        // Undo and redo visibility is recomputed here rather than copied from the
                        // item, so the drawer hides them for read-only notes and card scans.
                        state.visible = !isReadOnly() && this !is CardscanNoteFragment
                    }
                    R.id.delete ->{
                        getHostActivity()?.let {
                            // Only MEMBER_READ is denied delete in the drawer. A missing extra
                            // counts as OWNER.
                            state.enabled = it.intent.getIntExtra("CO_SPACE_ROLE", SpaceRole.OWNER.role) != SpaceRole.MEMBER_READ.role
                        }
                    }
                    R.id.note_view_work_chat ->{
                        // Work chat appears in the drawer only when the toolbar item is hidden but
                        // enabled. This avoids showing it in both places.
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
        refreshNoteFromServer()
    }

    override fun getTimestamp(): Long {
        // Once the composer's content has loaded, its live attachment length is used. Before that,
        // the fragment's stored attachmentsSize is returned.
        return if (composer != null && (composer as RichTextComposerCe).isContentLoaded) {
            LOG.debug("USE*** richtextcomposer attachment size " + if ((composer as RichTextComposerCe).attachments != null) (composer as RichTextComposerCe).attachments.getTotalLength() else 0L, null)
            if ((composer as RichTextComposerCe).attachments != null) (composer as RichTextComposerCe).attachments.getTotalLength() else 0L
        } else {
            LOG.debug("USE*** newnotefragment attachment size $attachmentsSize", null)
            attachmentsSize
        }
    }

    var contentView2: View? = null
    var undoButton: View? = null
    var redoButton: View? = null
}
