/*
 * Shows the user's reminders in a RecyclerView and keeps the toolbar title's shown and hidden
 * counts in step with what is loaded. onViewCreated builds the list, reads the fragment arguments
 * into a NoteListQuery and the saved display options, then asks an ActivityTrace presenter to
 * load. The presenter answers through onCursorLoaded or showEmptyList, which store the
 * NoteListCursor that row callbacks later read by position. Ticking a row starts a
 * ReminderAsyncTask that completes or reopens the reminder, and tapping a row opens the note. The
 * sort popup's choices flow through DisplayOptionsConsumer into applyDisplayOptions, which
 * persists them and reloads.
 */
package com.obnevio.reminder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import reminders.ActivityTrace
import reminders.ReminderItemListener
import reminders.ReminderView

import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteListQuery
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ReminderOrderPopup
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R

import java.util.HashMap

import navigation.ActivityIntents.ActivityRouter

import io.reactivex.android.schedulers.AndroidSchedulers

import content.ContentClass

class ReminderListFragment : EvernoteFragment(), ReminderItemListener, ReminderView {

    /**
     * Request code for DateTimePickerActivity; onActivityResult tells it apart from 2101, the code
     * used when a note is opened from a row.
     */
    private val dateRequestCode = 4
    private lateinit var mAdapter: ReminderListAdapter
    /**
     * Set from the IS_LINKED argument; when true, ticking a row passes the row's notebook guid to
     * the task and opening a row adds the LINKED_NB extras.
     */
    private var linked: Boolean = false
    /**
     * visibleCount and totalCount feed the toolbar title, and their difference is the hidden count
     * shown in it.
     */
    private var visibleCount: Int = 0
    private var totalCount: Int = 0
    /**
     * Built when the fragment is constructed, narrowed in onViewCreated from the arguments, and
     * reused for every reload.
     */
    private var currentFilter: NoteListQuery = NoteListQuery(getAccount())
    /**
     * Set by onCursorLoaded; onCheckedChange, onItemClick and onSetDate dereference it with !!, so
     * a cursor must have been loaded before they run.
     */
    private var data: NoteListCursor? = null
    /**
     * Taken from the hosting activity's NOTE_STOREURL extra and passed on to the note only when
     * non-empty.
     */
    private var storeUrl: String? = null
    /**
     * Maps a reminder guid to the checked state last requested for it until its task reaches
     * onStart; used to detect a toggle reversed before then.
     */
    private val checkedStates = HashMap<String, Boolean>()
    /**
     * Assigned only in onViewCreated, so onDestroy and applyDisplayOptions need that to have run
     * first.
     */
    private lateinit var mPresenter: ActivityTrace
    /**
     * Current sort and upcoming/completed flags; applyDisplayOptions compares new choices against
     * it before replacing it.
     */
    private lateinit var mReminderDisplayOptions: ReminderDisplayOptions

    override fun getMenuResId(): Int {
        return R.menu.redesign_menu_reminder
    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * Returns the plain text of the styled title, which drops its colours and sizes;
     * refreshToolbarState sets the styled version instead.
     */
    override fun getToolbarTitle(): String {
        val formattedTitle = formatToolbarText().toString()
        return formattedTitle
    }

    override fun getFragmentName() = TAG

    /**
     * Builds the title followed by a count part. With visibleCount 5 and totalCount 5 the hidden
     * count is 0, so the count part is "(5)"; with totalCount 8 the hidden count is 3 and the
     * count part comes from redesign_reminder_title_desc filled with 8 and 3.
     */
    private fun formatToolbarText(): SpannableStringBuilder {
        val title = (mActivity as EvernoteFragmentActivity).getString(R.string.reminders)
        val hiddenCount = totalCount - visibleCount

        var format = "($visibleCount)"
        if (hiddenCount > 0) {
            format = (mActivity as EvernoteFragmentActivity).getString(R.string.redesign_reminder_title_desc, totalCount, hiddenCount)
        }
        val fullText = "$title$format"

        val titleColor = (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_33)
        val countColor = (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_a6)
        val titleSize = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_18_sp)
        val countSize = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_14_sp)
        val ssb = SpannableStringBuilder(fullText)
        // The title range from 0 to title.length gets the dark colour and larger size; the rest,
        // up to fullText.length, gets the lighter colour and smaller size.
        ssb.setSpan(ForegroundColorSpan(titleColor), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(AbsoluteSizeSpan(titleSize), 0, title.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(countColor), title.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(AbsoluteSizeSpan(countSize), title.length, fullText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        return ssb
    }

    private fun setEmptyListVisible(v: Boolean) {
        val emptyListHolder = requireView().findViewById<LinearLayout>(R.id.empty_list_holder)
        emptyListHolder.visibility = if (v) View.VISIBLE else View.GONE
    }

    /**
     * Completes or reopens the reminder in the ticked row. The action follows the row's column 21
     * value: 0 leads to completeReminder2, anything else to undoReminderDone2.
     */
    override fun onCheckedChange(view: View?, position: Int, isChecked: Boolean) {
        Tracker.trackEvent("reminder", "reminder_action", "mark_done", 0)

        val cursor = data!!
        var doneTime = cursor.getLongValue(position, 21)
        val guid = cursor.getString(position, 0)
        // Only linked lists pass a notebook guid to the task; otherwise it gets null.
        val linkedNotebookGuid = if (linked) cursor.getNotebookGuid(position) else null

        // Rows with an empty guid skip the pending-toggle bookkeeping.
        if (!TextUtils.isEmpty(guid)) {
            val prechecked = checkedStates[guid]
            // A pending toggle that is reversed flips the action to perform
            if (prechecked != null && isChecked != prechecked) {
                // For example, ticking a row records true; unticking it before that task's onStart
                // sees prechecked true and isChecked false, so doneTime becomes 1 and the undo
                // call is chosen.
                doneTime = if (isChecked) 0 else 1
            }
            checkedStates[guid] = isChecked
        }

        try {
            // Paired with the updateWindowFocus(false) calls in the callbacks and catch blocks
            // below.
            updateWindowFocus(true)
            val reminderTask = ReminderAsyncTask(Evernote.getAppContext(), getAccount(), guid, linkedNotebookGuid, object : TaskCallback<Any> {
                override fun onStart() {
                    try {
                        // Clears the pending entry so a later toggle of this guid is judged by the
                        // cursor value again.
                        checkedStates.remove(guid)
                        if (!isAttachedToActivity()) {
                            return
                        }
                        updateWindowFocus(false)
                        ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                    } catch (ex: Exception) {
                        updateWindowFocus(false)
                        ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                    }
                }

                override fun onFailure(exception: Exception?, result: Any?) {
                    try {
                        // Nothing is shown once the fragment is no longer attached to its
                        // activity.
                        if (!isAttachedToActivity()) {
                            return
                        }
                        updateWindowFocus(false)
                        if (exception != null) {
                            ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                        } else {
                            // The message follows the action chosen above: doneTime 0 means the
                            // completion call ran.
                            if (doneTime == 0L) {
                                ToastUtils.showMessageWithGravity(R.string.reminder_done, Toast.LENGTH_LONG, 0)
                            } else {
                                ToastUtils.showMessageWithGravity(R.string.reminder_undone, Toast.LENGTH_LONG, 0)
                            }
                            val svgCrashCount = Evernote.svgCrashCount
                            ReminderUtil.startReminderService()
                        }
                    } catch (ex: Exception) {
                        updateWindowFocus(false)
                        ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                    }
                }
            })
            // doneTime may have been overridden above by a reversed pending toggle.
            if (doneTime == 0L) {
                reminderTask.completeReminder2(true, true)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "done_reminder", 0)
            } else {
                reminderTask.undoReminderDone2(true, true)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "undone_reminder", 0)
            }
        } catch (ex: Exception) {
            updateWindowFocus(false)
            ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
        }
    }

    /**
     * Passes 0, so the title shows "(0)" with no hidden count.
     */
    override fun onLoadEmpty() {
        showEmptyList(0)
    }

    override fun refreshToolbarState() {
        val title = formatToolbarText()
        getToolbar()?.title = title
    }

    /**
     * Opens the note behind a row; negative positions are ignored and any exception is logged
     * rather than thrown.
     */
    override fun onItemClick(position: Int, view: View?) {
        if (position < 0) {
            return
        }

        try {
            val cursor = data!!
            var contentClass = ContentClass.parse(cursor.getString(position, 16))
            // When column 16 parses as a plain note, the class is taken from column 33 instead;
            // the result is copied into the intent by contentClass.copyTo.
            if (contentClass.isNote()) {
                contentClass = ContentClass.parse(cursor.getString(position, 33))
            }
            val i = Intent()
            i.putExtra("note_guid", cursor.getString(position, 0))
            i.putExtra("NOTE_TYPE", 4)
            i.putExtra("NAME", cursor.getString(position, 1))
            i.putExtra("NOTE_RESTRICTIONS", cursor.getInt2(position, 25))
            if (!TextUtils.isEmpty(storeUrl)) {
                i.putExtra("NOTE_STOREURL", storeUrl)
            }
            var isQueryActiveBizNotes = false
            val curQuery = currentFilter
            // A filter of type 15 sets isQueryActiveBizNotes, which adds the linked-notebook
            // extras and IS_BUSINESS_NB even when linked is false.
            if (curQuery != null && curQuery.type == 15) {
                isQueryActiveBizNotes = true
            }

            i.putExtra("ACTION_CAUSE", 0)
            if (linked || isQueryActiveBizNotes) {
                i.putExtra("LINKED_NB", cursor.getNotebookGuid(position))
                i.putExtra("LINKED_NB_RESTRICTIONS", cursor.getHeaderCount(position))
                if (isQueryActiveBizNotes) {
                    i.putExtra("IS_BUSINESS_NB", true)
                    Tracker.trackEvent("internal_android_show", "/businessNoteView", "", 0)
                }
            }
            contentClass.copyTo(i)
            i.setClass(mActivity, ActivityRouter.noteActivityClass())
            // Request code 2101 is handled in onActivityResult by reloading the reminders.
            startActivityForResult(i, 2101)
            // A filter with a non-empty guid is tracked as note_search, otherwise as note.
            if (currentFilter != null && !TextUtils.isEmpty(currentFilter.guid)) {
                Tracker.trackEvent("internal_android_click", (mActivity as EvernoteFragmentActivity).javaClass.simpleName, "note_search", 0)
            } else {
                Tracker.trackEvent("internal_android_click", (mActivity as EvernoteFragmentActivity).javaClass.simpleName, "note", 0)
            }
        } catch (ex: Exception) {
            Log.e(TAG, "handleNoteClick()::error= $ex")
        }
    }

    /**
     * Called with the total count when nothing is shown: visibleCount is reset to 0, so with count
     * 4 the title reports 4 in total and 4 hidden. The empty holder then shows only its image and
     * title.
     */
    override fun showEmptyList(count: Int) {
        visibleCount = 0
        totalCount = count
        refreshToolbarState()

        setEmptyListVisible(true)

        requireView().findViewById<TextView>(R.id.empty_list_icon).visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.empty_list_image_view).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_title).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.empty_list_text).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view).setImageResource(R.drawable.redesign_shortcut_empty)
        requireView().findViewById<TextView>(R.id.empty_list_title).text = getString(R.string.redesign_empty_reminder)
    }

    /**
     * Counts are stored first so the title refreshes; the cursor is then kept in data for the row
     * callbacks and handed to the adapter.
     */
    override fun onCursorLoaded(notelist: Any?, shownCount: Int, allCount: Int) {
        val cursor = notelist as NoteListCursor
        visibleCount = shownCount
        totalCount = allCount
        refreshToolbarState()

        setEmptyListVisible(false)

        data = cursor
        mAdapter.setEntityHelper(cursor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.redesign_fragment_reminder, container, false)
    }

    /**
     * mPresenter must have been set by onViewCreated, or the lateinit access throws.
     */
    override fun onDestroy() {
        mPresenter.onDestroy()
        super.onDestroy()
    }

    /**
     * The more icon opens the sort popup with the current options; each emitted choice is
     * delivered on the main thread to DisplayOptionsConsumer, and an error goes to RxJava's
     * missing-error handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_reminder_icon_more -> {
                // getToolbar()!! relies on setToolbar2 having run in onViewCreated.
                ReminderOrderPopup.showSortPopup(getToolbar()!!, mReminderDisplayOptions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(DisplayOptionsConsumer(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Toolbar, layout manager and adapter are set up before loadReminders, because the presenter's
     * callbacks refresh the toolbar and fill mAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar2(requireView().findViewById<Toolbar>(R.id.reminder_toolbar))
        requireView().findViewById<RecyclerView>(R.id.reminder_list).layoutManager = LinearLayoutManager(mActivity)
        mAdapter = ReminderListAdapter(mActivity, this)
        requireView().findViewById<RecyclerView>(R.id.reminder_list).adapter = mAdapter

        currentFilter.setBusiness(false)

        val extra = arguments
        // Without arguments, currentFilter keeps only the non-business flag set above.
        if (extra != null) {
            linked = extra.getBoolean("IS_LINKED")
            val key = extra.getString("KEY")
            val name = extra.getString("NAME")
            val hasLinkedGuid = !TextUtils.isEmpty(extra.getString("LINKED_NB"))
            val hasKey = !TextUtils.isEmpty(key)
            val notes = contentClassesOf(extra)
            currentFilter.setNotes(notes)
            currentFilter.setFilterClause(extra.getString("LOCATION_FILTER"))
            // Type and scope are set only when KEY, NAME or FILTER_BY is present; a missing
            // FILTER_BY reads as 0 from getInt.
            if (hasKey || !TextUtils.isEmpty(name) || extra.containsKey("FILTER_BY")) {
                val filterBy = extra.getInt("FILTER_BY")
                // With no linked notebook guid, setTypeAndGuid is used; otherwise setScope
                // includes the linked notebook.
                if (TextUtils.isEmpty(extra.getString("LINKED_NB"))) {
                    currentFilter.setTypeAndGuid(filterBy, key, hasLinkedGuid)
                } else {
                    currentFilter.setScope(filterBy, key, extra.getString("LINKED_NB"))
                }
            }
        }

        // Read under the same key that applyDisplayOptions saves to, defaulting to
        // BY_REMINDER_NOTEBOOK.
        val reminderSort = NoteListCursor.SortCriteria.load("NoteListFragmentREMINDER", NoteListCursor.SortCriteria.BY_REMINDER_NOTEBOOK)

        mReminderDisplayOptions = ReminderDisplayOptions(reminderSort, false, false)
        val prefs = AppPreferences2.getAppPreferences(mActivity)
        // Both flags default to true and use the preference keys applyDisplayOptions writes, so
        // earlier choices are restored here.
        mReminderDisplayOptions = mReminderDisplayOptions.copy(mReminderDisplayOptions.sort,
                prefs.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true),
                prefs.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true))
        mPresenter = ActivityTrace(this)
        mPresenter.loadReminders(mReminderDisplayOptions, currentFilter, linked)

        val intent = (mActivity as EvernoteFragmentActivity).intent
        intent.extras
        // storeUrl is read after the load starts; it is only used when a row is opened.
        if (intent.hasExtra("NOTE_STOREURL")) {
            storeUrl = intent.getStringExtra("NOTE_STOREURL")
        }
    }

    /**
     * Opens the date picker seeded with the row's column 20 value; 0 is tracked as set_date,
     * anything else as change_date.
     */
    override fun onSetDate(view: View, position: Int) {
        val i = Intent(mActivity, DateTimePickerActivity::class.java)
        val cursor = data!!
        val prevDueDate = cursor.getLongValue(position, 20)
        i.putExtra("EXTRA_DATE", prevDueDate)
        cursor.getString(position, 0)
        Tracker.trackEvent("reminder", "reminder_action", if (prevDueDate == 0L) "set_date" else "change_date", 0)
        startActivityForResult(i, dateRequestCode)
    }

    /**
     * Code 2101 from onItemClick reloads with the current options and filter; request codes other
     * than dateRequestCode and 2101 go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == dateRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                data!!.getLongExtra("EXTRA_RESULT_DATE", 0)
            }
        } else if (requestCode == 2101) {
            mPresenter.loadReminders(mReminderDisplayOptions, currentFilter, linked)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = ReminderListFragment::class.java.name

        /**
         * The content classes the list is narrowed to: the "CONTENT_CLASS" argument, when given
         * (none means every note).
         */
        private fun contentClassesOf(extra: Bundle): List<ContentClass> {
            val contentClass = ContentClass.fromExtras(extra)
            return if (contentClass.isNote()) emptyList() else listOf(contentClass)
        }

        /**
         * Sort and upcoming changes are tracked, saved and broadcast only when they differ from
         * mReminderDisplayOptions; the completed flag is tracked, saved and broadcast on every
         * call. Only after that are the options replaced and the list reloaded.
         */
        internal fun applyDisplayOptions(fragment: ReminderListFragment, options: ReminderDisplayOptions) {
            val newSort = options.sort
            if (fragment.mReminderDisplayOptions.sort != newSort) {
                // Only the notebook and date-section sorts have tracking events; any other sort is
                // still saved and broadcast.
                when (newSort) {
                    NoteListCursor.SortCriteria.BY_REMINDER_NOTEBOOK -> Tracker.trackEvent("reminder", "reminder_organization", "sort_date_off", 0)
                    NoteListCursor.SortCriteria.BY_REMINDER_DATE_SECTIONS -> Tracker.trackEvent("reminder", "reminder_organization", "sort_date_on", 0)
                    else -> {}
                }
                // Saved under the key that onViewCreated loads from.
                NoteListCursor.SortCriteria.save("NoteListFragmentREMINDER", newSort)
                ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext())
            }
            val upcomingVisible = options.showUpcoming
            if (upcomingVisible != fragment.mReminderDisplayOptions.showUpcoming) {
                if (upcomingVisible) {
                    Tracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_on", 0)
                } else {
                    Tracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_off", 0)
                }
                // Example: going from showing to hiding upcoming reminders tracks
                // sort_upcoming_off, stores false and sends the order-changed notice.
                AppPreferences2.getAppPreferences(fragment.mActivity).edit().putBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", upcomingVisible).apply()
                ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext())
            }

            val completedVisible = options.showCompleted
            if (completedVisible) {
                Tracker.trackEvent("reminder", "reminder_organization", "sort_completed_on", 0)
            } else {
                Tracker.trackEvent("reminder", "reminder_organization", "sort_completed_off", 0)
            }
            AppPreferences2.getAppPreferences(fragment.mActivity).edit()
                    .putBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", completedVisible).apply()
            ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext())

            // Replaced only after all the comparisons above, which read the old values.
            fragment.mReminderDisplayOptions = options
            fragment.mPresenter.loadReminders(options, fragment.currentFilter, fragment.linked)
        }
    }
}
