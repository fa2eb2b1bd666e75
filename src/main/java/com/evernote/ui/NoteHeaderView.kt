/*
 * Builds and drives the header shown above a note in the editor: the title field, the collaborator
 * portraits, and the notebook, reminder and tag rows. On construction it inflates a tablet or
 * phone layout, wires the title watcher, and groups each row's views into a HeaderButtonGroup that
 * is enabled or hidden as a whole. Callers push note state in through setNoteInfo, setPermissions,
 * setIsDeletedNote, setSelectedTags and updateReminder, and each setter redraws the rows it
 * affects. refresh redraws every row and starts the sharing lookups, whose results arrive through
 * NoteSharingCallback and the RxBus event handled by fetchValidSharedPrivilegeList. In a co-space,
 * the reminder and tag rows stay hidden unless the active user owns the space.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.auth.NotebookRestrictions
import com.obnevio.rxbus.RxBus
import com.evernote.android.ce.event.UserInfo
import com.evernote.client.BaseAccount
import com.evernote.client.MessageSyncService
import com.evernote.help.DebounceTimer
import com.evernote.note.Reminder
import com.evernote.AppPreferences.TestPreferences
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.note.NoteRtePortraitFragment
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.ui.widget.EvernoteTextView
import com.evernote.util.AppComponents
import com.evernote.util.DisplayUtil
import com.evernote.util.NullSafeStrings
import com.evernote.util.LocaleUtils
import com.evernote.util.ReminderUtil
import com.evernote.util.ThreadUtils
import com.obnevio.velvitra.dbhelperwrapper.VelviTraRepository
import com.obnevio.velvitra.request.SpaceRequest
import com.obnevio.evertask.R
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.rxbus.RxBusSubscribe
import app.velvitra.VelviTraNoteStore
import app.velvitra.VelviTraStore
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as AppLogger
import messages.Attachment2 as Attachment
import messages.AttachmentType
import app.sharing.SharedNoteManager

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * The fragment may be null, so every toolbar refresh below goes through a safe call. The last
 * listener is attached to the notebook row group, not to the tag row; setTagButtonClickListeners
 * wires the tag row separately.
 */
open class NoteHeaderView(
    activity: Activity,
    fragment: EvernoteFragment?,
    account: BaseAccount,
    editTagsClickListener: View.OnClickListener
) : NoteMetaBaseView(activity, fragment, account) {

    /** As a layout holds it (the editor's note_header_container): on its screen, for the active account; its notebook row opens the note info of the note screen that holds it. */
    constructor(context: Context, attrs: AttributeSet?) :
        this(context as Activity, null, AppComponents.accountManager().account,
            View.OnClickListener { FragmentManager.findFragment<SingleNoteFragment>(it).showNoteInfo() }) {
        // Copies the android:id declared in XML onto the view, so the layout can find the header
        // again. With no attrs or no id attribute, it falls back to NO_ID.
        id = attrs?.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", NO_ID) ?: NO_ID
    }

    /**
     * When true, updateButtonVisibility disables all three row groups, isReadOnly reports true,
     * and refreshSharing skips its refresh subscription.
     */
    private var isDeletedNote = false
    /**
     * Holds the membership count from the last privilege event. It is clamped at zero and exposed
     * through getSharedCount for the toolbar.
     */
    internal var sharedCount = 0

    /**
     * Holds move restrictions that the notebook row obeys in updateButtonVisibility. The sharing
     * refresh callback sets it back to null before recomputing the rows.
     */
    private var noteStatus: NotebookRestrictions? = null
    /**
     * NoteSharingCallback sets this to false when the note has no space title.
     */
    @JvmField
    var shareEnabled = false
    private var refreshDisposable: Disposable? = null
    private var fetchSharedCallback: SharedPrivilegeCallback? = null
    private var reminderMenu: PopupMenu? = null
    /**
     * The tablet uses single-line date formats (monthDayFormat, fullDateFormat), and the phone
     * uses two-line ones (stackedDateFormat, longDateFormat). In both cases, updateReminder passes
     * them to ReminderUtil.formatDateHeader together with timeFormat.
     */
    private val longDateFormat: DateFormat = SimpleDateFormat("MMM dd\nyyyy", LocaleUtils.getCurrentLocale())
    private val stackedDateFormat: DateFormat = SimpleDateFormat("MMM\ndd", LocaleUtils.getCurrentLocale())
    private val fullDateFormat: DateFormat = SimpleDateFormat("MMM dd yyyy", LocaleUtils.getCurrentLocale())
    private val monthDayFormat: DateFormat = SimpleDateFormat("MMM dd", LocaleUtils.getCurrentLocale())
    /**
     * One timer is shared by the info and tag buttons through isClickThrottled, so a click on
     * either starts the window for both.
     */
    private val clickThrottle = DebounceTimer(1000L)

    /**
     * Starts as true and stays true until a privilege event with memberships shows another user as
     * the sharer.
     */
    private var sharedWithCurrentUser = true

    /**
     * Built once in init. It runs on the io scheduler and delivers on the main thread, so the
     * refreshSharing callback can touch views directly.
     */
    protected val refreshObservable: Single<RefreshResult>
    private val timeFormat: DateFormat

    private val portraitFrame: FrameLayout
    private var portraitFragment: NoteRtePortraitFragment? = null
    private val titleEdit: EvernoteEditText
    private val alignmentStub: View?
    private val locationThumbnail: ImageView
    private val businessName: TextView
    /**
     * Holds the business name and its divider, which updateNotebookView shows or hides together.
     * Null entries are skipped.
     */
    private val businessViews: Array<View?>
    private val reminderButton: EvernoteTextView
    private val reminderDate: TextView
    private val tagButton: EvernoteTextView
    private val tagCount: TextView
    private val infoButton: EvernoteTextView
    protected val notebookInfo: View?
    private val notebookAnimator: HeaderButtonGroup
    private val reminderAnimator: HeaderButtonGroup
    private val tagAnimator: HeaderButtonGroup
    private val goVocabularyCard: LinearLayout

    private var sharedNoteText: TextView? = null

    /**
     * A null list becomes an empty list and a null text becomes an empty string. If no portrait
     * fragment was created (the context was not a FragmentActivity), the update is only logged.
     */
    fun updatePortraitData(userInfoList: MutableList<UserInfo>?, readOnlyText: String?) {
        portraitFragment?.updatePortraits(userInfoList.orEmpty(), readOnlyText ?: "")
            ?: run { LOGGER.error("!!!!NoteHeaderView changePortraitData fragment maybe is null or is not added", null) }
    }

    /** Told when the note turns out to be (or not to be) in a co-space. */
    interface VelviTraStatusListener {
        fun onVelviTraStatusChanged()
    }

    /** The note belongs to a co-space (set by the sharing lookup). */
    var isVelviTraNote: Boolean = false
    /** Number of co-space members, when isVelviTraNote. */
    var velviTraUserCount: Int = 0
    var listener: VelviTraStatusListener? = null

    /**
     * setFetchValidSharedCallBack stores an instance of this, but fetchValidSharedPrivilegeList
     * casts it to NoteHeaderListener. Any implementer passed in must therefore also be that type,
     * or the cast throws.
     */
    interface SharedPrivilegeCallback

    init {
        refreshObservable = Single.create<RefreshResult> {
            try {
                LOGGER.debug("mRefreshObservable.call()", null)
            } catch (throwable: Exception) {
                it.tryOnError(throwable)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        // Any value of the system 12/24 setting other than "24", including an unset one, gives
        // 12-hour time. On a phone, the AM/PM marker moves to a second line, so 3:05 PM renders as
        // "3:05\nPM". On a tablet it stays on one line.
        timeFormat = if (Settings.System.getString(activity.contentResolver, Settings.System.TIME_12_24) != "24") {
            if (DisplayUtil.isTablet2()) {
                SimpleDateFormat("h:mm a", LocaleUtils.getCurrentLocale())
            } else {
                SimpleDateFormat("h:mm\na", LocaleUtils.getCurrentLocale())
            }
        } else {
            SimpleDateFormat("HH:mm", LocaleUtils.getCurrentLocale())
        }

        val inflater = activity.layoutInflater
        val layoutId = if (DisplayUtil.isTablet2()) R.layout.note_header_layout_tablet else R.layout.note_header_layout
        val layout = inflater.inflate(layoutId, this)
        titleEdit = layout.findViewById(R.id.title)
        goVocabularyCard = layout.findViewById(R.id.go_vocabulary_card)
        portraitFrame = layout.findViewById(R.id.portraitFrame)
        // The portrait fragment needs a FragmentActivity's fragment manager. Otherwise
        // portraitFragment stays null. commitAllowingStateLoss lets the commit happen even after
        // the activity has saved its state.
        if (context is FragmentActivity) {
            portraitFragment = NoteRtePortraitFragment().apply {
                arguments = Bundle().apply {
                    // Tells the portrait fragment it is showing a past version when the hosting
                    // fragment is a VersionDetailFragment.
                    putBoolean("EXTRA_IS_HISTORY_NOTE", (fragment is VersionDetailFragment))
                }
            }
            (context as FragmentActivity).supportFragmentManager
                .beginTransaction()
                .replace(R.id.portraitFrame, portraitFragment!!)
                .commitAllowingStateLoss()
        }

        // A positive override is applied as value + 10 sp, so a value of 8 gives an 18 sp title.
        // Zero or less keeps the size from the layout.
        val size = TestPreferences.overrideNoteTitleSize
        if (size.value > 0) {
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, (size.value + 10).toFloat())
        }

        alignmentStub = findViewById(R.id.alignment_stub)

        // notebookNameView is an inherited field, assigned here from the inflated layout. It gets
        // the same +10 sp override rule as the title.
        notebookNameView = layout.findViewById(R.id.notebook_name)
        val notebookSize = TestPreferences.overrideNotebookNameSize
        if (notebookSize.value > 0) {
            notebookNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (notebookSize.value + 10).toFloat())
        }
        locationThumbnail = layout.findViewById(R.id.note_location_thumbnail)
        businessName = layout.findViewById(R.id.business_name)
        businessViews = arrayOf<View?>(
            businessName,
            layout.findViewById<View>(R.id.business_name_divider)
        )
        reminderButton = layout.findViewById(R.id.reminder_button)
        tagButton = layout.findViewById(R.id.tag_button)
        tagCount = layout.findViewById(R.id.tag_count)
        infoButton = layout.findViewById(R.id.note_info_button)
        reminderDate = layout.findViewById(R.id.reminder_date)
        notebookInfo = layout.findViewById(R.id.notebook_info)
        sharedNoteText = findViewById(R.id.shared_note)

        titleEdit.addTextChangedListener(object : TextWatcher {
            // Strips every newline, including pasted ones, so the title stays one logical line.
            // The loop walks backward so that deletions do not shift the indices still to be
            // visited. The index < s.length check is needed because delete re-enters this watcher,
            // which can shorten s beneath the loop. Example: "a\nb" is checked at index 2 ('b'),
            // index 1 (deleted, giving "ab"), then index 0.
            override fun afterTextChanged(s: Editable) {
                var index = s.length - 1
                while (index >= 0) {
                    if (index < s.length && s[index] == '\n') {
                        s.delete(index, index + 1)
                    }
                    --index
                }
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int
            ) {
            }
        })

        //ensuring the title doesn't scroll horizontally.
        titleEdit.setHorizontallyScrolling(false)
        // With horizontal scrolling off, a very high line cap lets a long title wrap downward
        // instead of being cut off.
        titleEdit.maxLines = 10000

        // Each group binds the views that appear and disappear together; content names the view
        // that carries the row's image or text.
        notebookAnimator = HeaderButtonGroup().apply {
            view(notebookInfo)
            content(locationThumbnail)
        }

        reminderAnimator = HeaderButtonGroup().apply {
            views(reminderButton, reminderDate)
            content(reminderButton)
        }

        tagAnimator = HeaderButtonGroup().apply {
            views(tagButton, tagCount)
            content(tagButton)
        }

        notebookAnimator.setClickListener(editTagsClickListener)
        // The notebook row starts disabled; it is enabled only once updateButtonVisibility finds
        // that nothing blocks moving the note.
        notebookAnimator.setEnabled(false)

        // Registration is what delivers FetchValidSharedPrivilegeList events to the
        // @RxBusSubscribe method below.
        RxBus.getDefault().register(this)
    }

    /**
     * @return True if the current note should not be editable.
     */
    private fun isReadOnly(permissions: NotePermissions?): Boolean {
        // The note counts as read only when there is no cursor, the note is deleted, no
        // permissions are known, or either the tag or the attribute permission is denied.
        return cursor == null
                || isDeletedNote
                || permissions == null
                || permissions.noSetTags
                || permissions.noSetNoteAttributes
    }

    private fun updateButtonVisibility() {
        // The notebook row is disabled when the note is deleted, the layout has no notebook_info
        // view, the notebook permission is denied, or noteStatus forbids moving. Null permissions
        // or status do not block it.
        val isNotebookDisabled = (isDeletedNote
            || notebookInfo == null
            || permissions?.noSetNotebook == true
            || noteStatus?.isNoCanMoveNote == true)

        notebookAnimator.setEnabled(!isNotebookDisabled)
        // Tags are disabled only when deleted or explicitly denied; reminders are disabled only
        // when the note is deleted.
        tagAnimator.setEnabled(!isDeletedNote && permissions?.noSetTags != true)
        reminderAnimator.setEnabled(!isDeletedNote)
    }

    fun updateReminder(permissions: NotePermissions?, reminder: Reminder) {
        if (isReadOnly(permissions)) {
            reminderAnimator.setVisibility(View.GONE)
        } else {
            // For a note in a co-space, only the space owner sees reminders. The space id is
            // looked up once and cached in velviTraId.
            if (VelviTraNoteStore().hasNote(noteGuid).blockingFirst(false)) {
                if (TextUtils.isEmpty(velviTraId)) {
                    velviTraId = VelviTraNoteStore().getSpaceIdByNote(noteGuid).blockingFirst("")
                }
                if (!VelviTraStore().isSpaceOwner(velviTraId).blockingFirst(false)) {
                    reminderAnimator.setVisibility(View.GONE)
                    return
                }
            }
            reminderButton.visibility = VISIBLE
            reminderButton.isSelected = reminder.isPending
            reminderDate.isSelected = reminder.isPending

            // The date line appears only for a pending reminder with a due date. A pending
            // reminder without a date still marks the button as selected.
            if (reminder.isPendingWithDue) {
                val formattedTime = if (DisplayUtil.isTablet2()) {
                    ReminderUtil.formatDateHeader(reminder.dueDate, timeFormat, monthDayFormat, fullDateFormat)
                } else {
                    ReminderUtil.formatDateHeader(reminder.dueDate, timeFormat, stackedDateFormat, longDateFormat)
                }
                reminderDate.text = formattedTime
                reminderDate.visibility = VISIBLE
            } else {
                reminderDate.visibility = View.GONE
            }
        }
    }

    fun refreshSharing() {
        // The note count goes to NoteMetaFlagConsumer. The space title lookup runs only for a
        // non-empty guid, and its result decides in NoteSharingCallback between a space detail
        // request and a privilege fetch.
        VelviTraRepository.getNoteCount(noteGuid)
            .subscribe(NoteMetaFlagConsumer(this))
        if (!TextUtils.isEmpty(noteGuid)) {
            VelviTraRepository.getSpaceTitle(noteGuid)
                .subscribe(NoteSharingCallback(this))
        }
        if (!this.isDeletedNote && noteGuid != null) {
            val disposable = this.refreshDisposable
            // The previous subscription is disposed first, so only one refresh result can reach
            // the view at a time.
            disposable?.dispose()
            this.refreshDisposable = this.refreshObservable.subscribe(object : BiConsumer<RefreshResult?, Throwable?> {
                override fun accept(value: RefreshResult?, error: Throwable?) {
                    if (error != null) {
                        LOGGER.error("mRefreshObservable.onErrorResumeNext() Failed to refresh sharing", error)
                        return
                    }

                    LOGGER.debug("mRefreshObservable.apply(): shouldRefresh:false", null)
                    // On a result, a read-only note loses its reminder and tag rows, noteStatus is
                    // cleared, the buttons and the notebook line are recomputed, and the toolbar
                    // is asked to redraw.
                    this@NoteHeaderView.run {
                        if (isReadOnly(this.permissions)) {
                            setReminderVisibility(View.GONE)
                            setTagVisibility(View.GONE)
                        }
                        noteStatus = null
                        updateButtonVisibility()
                        updateNotebookView()
                        invalidate()
                        this.fragment?.refreshToolbarState()
                    }
                }
            })
        }
    }

    protected fun setReminderVisibility(visibility: Int) {
        reminderAnimator.setVisibility(visibility)
    }

    protected fun setTagVisibility(visibility: Int) {
        tagAnimator.setVisibility(visibility)
    }

    fun updateReminderMenu(reminder: Reminder) {
        // setReminderMenuItemClickListener must have run first, or these !! accesses throw. Done
        // and clear are offered only for a pending reminder, and the date item reads "change" when
        // a due date exists.
        val menu = reminderMenu!!.menu
        menu.findItem(R.id.mark_as_done).isVisible = reminder.isPending
        menu.findItem(R.id.clear_reminder).isVisible = reminder.isPending
        menu.findItem(R.id.set_date).setTitle(
            if (reminder.isPendingWithDue) {
                R.string.change_date
            } else {
                R.string.set_date
            }
        )
        reminderMenu!!.show()
    }

    @RxBusSubscribe
    @Keep
    fun fetchValidSharedPrivilegeList(bean: FetchValidSharedPrivilegeList) {
        // Only responses with code 200 and non-null data change any state.
        if (bean.code == 200) {
            val data = bean.data
            if (data != null) {
                val size = data.memberships.size
                if (data.memberships.isEmpty()) {
                    sharedWithCurrentUser = true
                } else {
                    // With memberships, the user counts as the sharer only if the first
                    // membership's sharerUserId equals the active account's user id as text. With
                    // no active account, the compared text is "null".
                    sharedWithCurrentUser = TextUtils.equals(
                        (data.memberships[0] as FetchValidSharedPrivilegeList.DataBean.MembershipsBean).sharerUserId,
                        AppComponents.accountManager().getActiveAccount()?.getUserId().toString()
                    )
                }
                if (fetchSharedCallback != null) {
                    androidx.appcompat.app.a_2.logDebug("###### fetchValidSharedPrivilegeList newSize = ", size, LOGGER, null)
                    val newNoteFragment = (fetchSharedCallback as NoteHeaderListener).fragment
                    androidx.appcompat.app.a_2.logDebug(
                        "##### setFetchValidSharedCallBack sharedCount ==== ", size,
                        NewNoteFragment.LOGGER, null
                    )
                    // The runnable is posted to the note fragment's handler after 1000 ms.
                    newNoteFragment.mHandler.postDelayed(FetchValidSharedRunnable(newNoteFragment), 1000L)
                }
                // The toolbar is refreshed only when the count changes. Example: going from 0 to 3
                // members sets sharedCount to 3 and redraws, while a repeated 3 does nothing.
                if (size != sharedCount) {
                    sharedCount = if (size <= 0) 0 else size
                    fragment?.refreshToolbarState()
                }
            }
        }
    }

    fun setNoteInfo(
        account: BaseAccount,
        notebookGuid: String?,
        notebookName: String?,
        workspaceName: String?,
        isLinked: Boolean,
        sharedRole: Int
    ) {
        // A null notebook guid keeps the previous guid, while the names, link flag, account and
        // role are always overwritten.
        notebookGuid?.let { this.notebookGuid = notebookGuid }
        this.notebookName = notebookName
        this.workspaceName = workspaceName
        this.isLinked = isLinked
        this.account = account
        this.sharedRole = sharedRole

        updateNotebookView()
    }

    override fun setSelectedTags(tags: ArrayList<String>?) {
        selectedTags = tags
        onTagsUpdated()
    }

    @SuppressLint("SetTextI18n")
    override fun onTagsUpdated() {
        // With no tag list yet, nothing is drawn. A read-only note hides the row; otherwise the
        // label and the counter depend on whether any tags are set.
        val tags: List<String> = selectedTags ?: return
        if (isReadOnly(permissions)) {
            tagAnimator.setVisibility(View.GONE)
        } else {
            tagAnimator.setVisibility(View.VISIBLE)
            val tagCount = tags.size

            val resId: Int
            if (tagCount > 0) {
                resId = R.string.puck_tag_new_edited
                tagButton.isSelected = true
                // Example: three tags show the "edited" label, a selected button and a visible
                // counter reading "3"; zero tags hide the counter.
                this.tagCount.text = "$tagCount"
                this.tagCount.visibility = VISIBLE
                this.tagCount.isSelected = true
            } else {
                resId = R.string.puck_tag_new
                tagButton.isSelected = false
                this.tagCount.text = ""
                this.tagCount.visibility = View.GONE
                this.tagCount.isSelected = false
            }

            context?.let {
                tagButton.text = it.getString(resId)
            }
            // This is the same co-space owner check as in updateReminder, reusing the cached
            // velviTraId. A non-owner loses the tag row even after it was made visible above.
            if (VelviTraNoteStore().hasNote(noteGuid).blockingFirst(false)) {
                if (TextUtils.isEmpty(velviTraId)) {
                    velviTraId = VelviTraNoteStore().getSpaceIdByNote(noteGuid).blockingFirst("")
                }
                if (!VelviTraStore().isSpaceOwner(velviTraId).blockingFirst(false)) {
                    tagAnimator.setVisibility(View.GONE)
                }
            }
        }
    }

    override fun updateNotebookView() {

        val hasLeftNotebook = !NullSafeStrings.isEmptyText(notebookName)
        val hasLeftWorkspace = !NullSafeStrings.isEmptyText(workspaceName)

        // Without a notebook name, the whole location line is hidden and the shared-note text is
        // shown instead. A notebook without a workspace gets the notebook icon when sharedRole is
        // non-zero, and the spaces icon otherwise.
        if (hasLeftNotebook) {
            // The workspace name replaces the notebook name; it is only set for a notebook that
            // sits in a workspace.
            if (hasLeftWorkspace) {
                locationThumbnail.setImageResource(R.drawable.vd_and_nav_spaces)
                notebookNameView.text = workspaceName
            } else {
                locationThumbnail.setImageResource(
                    if (sharedRole != 0) R.drawable.redesign_vd_notebook else R.drawable.vd_and_nav_spaces
                )
                notebookNameView.text = notebookName
            }
            locationThumbnail.visibility = VISIBLE
            notebookNameView.visibility = VISIBLE
        } else {
            locationThumbnail.visibility = View.GONE
            notebookNameView.visibility = View.GONE
        }

        sharedNoteText?.visibility = if (!hasLeftNotebook) VISIBLE else View.GONE
        // This requires the layout to contain shared_note, since sharedNoteText is dereferenced
        // with !!. The stub shows for premium or business accounts without a workspace, or
        // whenever the shared-note text is visible.
        alignmentStub?.visibility =
            if (account.isPremiumOrBusiness && !hasLeftWorkspace || sharedNoteText!!.visibility != View.GONE) VISIBLE else View.GONE

        // The business name and its divider appear only for a premium or business account whose
        // note has a notebook name and no workspace.
        val isBusiness = hasLeftNotebook && !hasLeftWorkspace && account.isPremiumOrBusiness
        if (isBusiness) {
            businessName.text = account.accountInfo.businessName
        }

        val visibility = if (isBusiness) VISIBLE else View.GONE
        for (view in businessViews) {
            if (view != null) {
                view.visibility = visibility
            }
        }
    }

    fun dismissReminderMenu() {
        reminderMenu?.dismiss()
    }

    /** Presentation and preview modes show the note read only, with a reduced toolbar. */
    var isPreviewMode: Boolean = false
    var presentationMode: Boolean = false

    fun isPresentationMode(): Boolean = presentationMode

    /** Redraws the notebook, tag and sharing rows from the current note state. */
    override fun refresh() {
        // The order matters: button states and the notebook line are set first, then tags, and
        // only then are the asynchronous sharing lookups started.
        updateButtonVisibility()
        updateNotebookView()
        onTagsUpdated()
        refreshSharing()
    }

    /** Drops the sharing subscription and any open reminder menu; called when the screen goes. */
    fun release() {
        // Disposing stops a pending refresh result from touching the views after the screen is
        // gone.
        refreshDisposable?.dispose()
        refreshDisposable = null
        reminderMenu?.dismiss()
    }

    fun getSharedCount(): Int {
        return sharedCount
    }

    /**
     * Fills the header of a new note from what it was started with: the title (into the title
     * field), and the notebook line from the detail (notebook name) and extra (workspace name).
     */
    fun populate(
        account: BaseAccount,
        notebookGuid: String?,
        title: String?,
        detail: String?,
        extra: String?,
        sharedRole: Int
    ) {
        if (title != null) {
            titleEdit.setText(title)
        }
        // Passes the current isLinked, so populating leaves the link flag unchanged. Here detail
        // becomes the notebook name and extra the workspace name.
        setNoteInfo(account, notebookGuid, detail, extra, isLinked, sharedRole)
    }

    fun getTitleEdit(): EvernoteEditText {
        return titleEdit
    }

    fun setFetchValidSharedCallBack(callBack: SharedPrivilegeCallback) {
        fetchSharedCallback = callBack
    }

    fun setInfoButtonClickListeners(listener: View.OnClickListener) {
        // A click within the throttle window after the last accepted click is dropped.
        infoButton.setOnClickListener {
            if (!isClickThrottled()) listener.onClick(it)
        }
    }

    fun setIsDeletedNote(isDeletedNote: Boolean) {
        this.isDeletedNote = isDeletedNote
        updateButtonVisibility()
    }

    fun setPermissions(permissions: NotePermissions?) {
        this.permissions = permissions
        // Posted to the UI thread so that permissions can be set from a background thread while
        // the views are still updated safely.
        ThreadUtils.runOnUiThread(Runnable { updateButtonVisibility() })
    }

    fun setReminderButtonClickListener(listener: View.OnClickListener) {
        reminderAnimator.setClickListener(listener)
    }

    fun setReminderMenuItemClickListener(listener: PopupMenu.OnMenuItemClickListener) {
        // A new PopupMenu anchored to the reminder button replaces any earlier one.
        // updateReminderMenu depends on this having run.
        reminderMenu = PopupMenu(activity, reminderButton)
        reminderMenu!!.inflate(R.menu.note_info_reminder_menu)
        reminderMenu!!.setOnMenuItemClickListener(listener)
    }

    fun setTagButtonClickListeners() {
        tagAnimator.setClickListener {
            // The tag click goes to the inherited tagEditClickListener through the same throttle
            // as the info button.
            if (!isClickThrottled()) tagEditClickListener.onClick(it)
        }
    }

    fun getNotebookName(): TextView {
        return notebookNameView
    }

    fun getPortraitFrame() = portraitFrame

    fun getReminderButtonId(): Int = reminderButton.id

    fun getVocabularyCard(): LinearLayout = goVocabularyCard

    protected fun isClickThrottled(): Boolean {
        // An expired timer lets the click through and restarts the window. Any click before expiry
        // is throttled.
        if (clickThrottle.isExpired()) {
            clickThrottle.restart()
            return false
        }
        return true
    }

    /** Set while the header takes input (title or tag editing) so the editor keeps it open. */
    var headerActive: Boolean = false

    fun isHeaderActive(): Boolean {
        return headerActive
    }

    fun isSharedWithCurrentUser(): Boolean {
        return sharedWithCurrentUser
    }

    internal class NoteSharingCallback internal constructor(internal val header: NoteHeaderView) :
        Consumer<String?> {

        @Throws(Exception::class)
        override fun accept(t: String?) {
            // An empty space title means the note is not in a co-space: sharing is marked disabled
            // and the note's shared privileges are fetched instead. Otherwise, the space details
            // are requested with a VelviTraStatusLoader.
            if (TextUtils.isEmpty(t)) {
                header.shareEnabled = false
                queueNoteForSync(header)
            } else {
                // SpaceRequest is created lazily on first use and reused afterward.
                if (SpaceRequest.getInstance() == null) {
                    synchronized(SpaceRequest::class.java) {
                        SpaceRequest.setInstance(SpaceRequest())
                    }
                }
                SpaceRequest.getInstance()!!.getSpaceDetail(
                    t!!,
                    VelviTraStatusLoader(this)
                )
            }
        }

        companion object {
            internal fun queueNoteForSync(header: NoteHeaderView) {
                if (SharedNoteManager.getInstance() == null) {
                    synchronized(SharedNoteManager::class.java) {
                        SharedNoteManager.putInstance(SharedNoteManager())
                    }
                }
                val manager = SharedNoteManager.getInstance()!!
                val noteGuid = header.noteGuid
                val account = AppComponents.accountManager().activeAccountOrDefault
                val guid = header.noteGuid
                val title = header.noteTitle
                // Describes the note as a NOTE attachment built from its guid and title.
                // fillAttachment supplies the shard id that the privilege fetch is sent with.
                val attachment: Attachment = Attachment()
                attachment.setGuid(guid)
                attachment.setTitle(title)
                attachment.setType(AttachmentType.NOTE)
                account.noteHelper.fillAttachment(attachment, guid)
                manager.fetchValidSharedPrivileges(noteGuid, attachment.getShardId())
            }
        }

    }

    /**
     * An empty type that only serves as the value carried by refreshObservable.
     */
    protected class RefreshResult

    companion object {
        protected val LOGGER = AppLogger("NoteHeaderView", null)
    }
}
