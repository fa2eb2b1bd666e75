/*
 * Drives a form for editing a workspace's name, description and space-directory listing in a
 * view-presenter loop. getUiEvents turns user input into ManageWorkspaceEvent values. onStart
 * subscribes to the presenter's state stream, shared so one upstream feeds five consumers. An
 * error shows a toast and closes the screen. A saved workspace triggers a sync and finishes with a
 * result. Other states toggle the save button, a leave command opens a dialog, and the first
 * loaded state fills the form. These subscriptions live in startDisposable only between onStart
 * and onStop.
 */
package com.evernote.ui.workspace.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import app.broadcast.isPortrait
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.ObservableFragment
import com.evernote.ui.ReplaceNewlineWatcher
import com.evernote.ui.workspace.leave.LeaveWorkspaceDialogFragment
import com.evernote.util.DisplayUtil
import com.evernote.util.AppComponents
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.jakewharton.rxbinding3.widget.textChanges
import com.obnevio.evertask.R
import io.reactivex.rxkotlin.plusAssign
import com.evernote.android.room.entity.Workspace
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import rx.mapNotNull
import workspace.WorkspaceType

/**
 * Implements ManageWorkspaceView itself, so the fragment is both the screen and the view the
 * presenter works with.
 */
class ManageWorkspaceFragment : ObservableFragment<ManageWorkspaceState, ManageWorkspaceEvent, ManageWorkspacePresenter, ManageWorkspaceView>(), ManageWorkspaceView {

    /**
     * Recreated on each onStart and disposed in onStop, so no state subscription outlives the
     * started period.
     */
    private lateinit var startDisposable: CompositeDisposable
    private lateinit var titleContainer: TextInputLayout
    private lateinit var titleView: EditText
    private lateinit var descriptionView: EditText
    private lateinit var descriptionContainer: ViewGroup
    private lateinit var saveButton: TextView
    private lateinit var addToSpaceDirectoryView: CompoundButton
    private lateinit var leaveSpaceButton: View
    /**
     * Set in onCreate from whether a saved bundle exists; cleared once the form has been filled
     * from loaded data.
     */
    private var isFreshStart = false

    /**
     * All five click, text and check streams are merged into one. rxbinding text streams emit the
     * current text on subscription and then the whole string after each edit, so TitleChanged
     * always carries the full title.
     */
    override fun getUiEvents(): Observable<ManageWorkspaceEvent> {
        val createClicks = saveButton.clicks()
                .map { ManageWorkspaceEvent.SaveClicked }
        val leaveSpaceClicks = leaveSpaceButton.clicks()
                .map { ManageWorkspaceEvent.LeaveClicked }
        val titleChanges = titleView.textChanges()
                .map { ManageWorkspaceEvent.TitleChanged(it.toString()) }
        val descriptionChanges = descriptionView.textChanges()
                .map { ManageWorkspaceEvent.DescriptionChanged(it.toString()) }
        val addToSpaceChanges = addToSpaceDirectoryView.checkedChanges()
                .map { ManageWorkspaceEvent.AddToSpaceDirectory(it) }
        return Observable.mergeArray(createClicks, leaveSpaceClicks, titleChanges, descriptionChanges, addToSpaceChanges)
    }

    override fun getDialogId(): Int {
        return 5625
    }

    override fun getToolbarTitle(): String {
        return Evernote.getEvernoteApplicationContext().getString(R.string.manage_space)
    }

    override fun getFragmentName(): String {
        return "ManageWorkspaceFragment"
    }

    override fun onViewDestroyed() {
    }

    /**
     * Handles the answer from the leave dialog, which is targeted with request code 4747. An
     * EXTRA_RESULT of 1 finishes with EXTRA_LEAVE_DETAIL_SCREEN set to true. A missing intent or
     * extra defaults to -1 and shows an error toast. Any other value does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 4747) {
            val result = data?.getIntExtra("EXTRA_RESULT", -1) ?: -1
            if (result == 1) {
                setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_LEAVE_DETAIL_SCREEN", true))
                finishActivity()
            } else if (result == -1) {
                ToastUtils.showShortMessage(R.string.could_not_leave_space)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means a first creation rather than a restore, which decides whether the
        // form is filled and its views hidden.
        isFreshStart = savedInstanceState == null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_manage_workspace, container, false)
    }

    override fun createPresenter(): ManageWorkspacePresenter {
        // Both !! throw if the fragment was created without arguments or without
        // EXTRA_WORKSPACE_GUID.
        val workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID")!!
        val repository = account.workspaceDao()
        val syncEventSender = AppComponents.syncEventSender()
        val tracker = AppComponents.tracker()
        return ManageWorkspacePresenter(workspaceGuid, repository, syncEventSender, tracker)
    }

    override fun onStart() {
        super.onStart()
        startDisposable = CompositeDisposable()
        // share() lets the five subscriptions below reuse one upstream subscription. observeOn
        // moves delivery to the main thread before any view is touched.
        val states = (presenter as ManageWorkspacePresenter).state.observeOn(AndroidSchedulers.mainThread()).share()
        // Any state carrying an error shows a toast and finishes without setting a result.
        startDisposable += states.mapNotNull(ErrorSelector).subscribe(
                {
                    ToastUtils.showShortMessage(R.string.unknown_error)
                    closeScreen(this)
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        // A non-null newWorkspace means the save finished. A sync is started, and the result
        // passes false for EXTRA_LEAVE_DETAIL_SCREEN.
        startDisposable += states.mapNotNull(ResultSelector).subscribe({
            SyncService.runSync(Evernote.getEvernoteApplicationContext(), null, "ManageWorkspaceFragment")
            finishWithLeaveResult(this, false)
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        // Passes states that are neither finished nor failed, including those before the workspace
        // loads, so the button follows savedEnabled throughout editing.
        startDisposable += states.filter(EmptyStateFilter).subscribe({
            saveButton.isEnabled = it.savedEnabled
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        // ofType lets only ShowLeaveWorkspaceScreen commands through to open the dialog; other
        // command types are dropped.
        startDisposable += states.mapNotNull(LeaveRequestSelector)
                .ofType(ManageWorkspaceState.ManageWorkspaceCommand.ShowLeaveWorkspaceScreen::class.java)
                .subscribe({
                    val args = Bundle()
                    args.putString("EXTRA_GUID", it.workspaceGuid)
                    AppComponents.accountManager().putAccount(args, account)
                    val dialog = LeaveWorkspaceDialogFragment()
                    dialog.arguments = args
                    // Targeting this fragment with 4747 routes the dialog's answer to
                    // onActivityResult above.
                    dialog.setTargetFragment(this, 4747)
                    dialog.show(requireFragmentManager(), "LeaveWorkspaceDialogFragment")
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        // The form is filled from the loaded workspace only on a fresh start
        startDisposable += states.filter(ReadyStateFilter).take(if (isFreshStart) 1L else 0L).subscribe({
            // Hint animation is turned off while text is set programmatically, then back on at the
            // end, so the floating label moves into place without animating.
            titleContainer.isHintAnimationEnabled = false
            val workspace = it.workspace.workspace
            titleView.setText(workspace.name ?: "")
            descriptionView.setText(workspace.descriptionText ?: "")
            // Only the DISCOVERABLE type turns the switch on; every other workspace type leaves it
            // off.
            addToSpaceDirectoryView.isChecked = workspace.workspaceType == WorkspaceType.DISCOVERABLE
            val restrictions = it.workspace.restrictions
            // Each restriction flag hides or disables its own control, reversing the fresh-start
            // hiding done in onViewCreated.
            titleContainer.visibility = if (!restrictions.isNoUpdateName) android.view.View.VISIBLE else android.view.View.GONE
            descriptionContainer.visibility = if (!restrictions.isNoUpdateDescription) android.view.View.VISIBLE else android.view.View.GONE
            addToSpaceDirectoryView.isEnabled = !restrictions.isNoUpdateType
            // With nothing editable, the keyboard stays hidden. With an editable title, the cursor
            // goes to the end, and the keyboard opens after 100 ms in portrait or on tablets and
            // stays hidden otherwise. If only the description or type can change, the input mode
            // is left as it is.
            if (restrictions.isNoUpdateName && restrictions.isNoUpdateDescription && restrictions.isNoUpdateType) {
                mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            } else if (!restrictions.isNoUpdateName) {
                titleView.setSelection(titleView.text.length)
                if (mActivity.isPortrait() || DisplayUtil.isTablet2()) {
                    KeyboardUtils.showKeyboardDelayed(titleView, 100)
                } else {
                    mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                }
            }
            titleContainer.isHintAnimationEnabled = true
            isFreshStart = false
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    override fun onStop() {
        // Disposing before super.onStop stops state updates from reaching views while the fragment
        // is stopping.
        startDisposable.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The save button is looked up in the activity's view hierarchy, not in
        // fragment_manage_workspace. It starts disabled until a state enables it.
        saveButton = (mActivity as EvernoteFragmentActivity).findViewById(R.id.action_create)
        saveButton.setText(R.string.save)
        saveButton.isEnabled = false

        titleView = view.findViewById(R.id.title)
        titleContainer = view.findViewById(R.id.title_container)
        descriptionView = view.findViewById(R.id.description)
        descriptionContainer = view.findViewById(R.id.description_container)
        addToSpaceDirectoryView = view.findViewById(R.id.add_to_space_directory_switch)
        leaveSpaceButton = view.findViewById(R.id.leave_space)

        // Space directory option and description are hidden
        view.findViewById<View>(R.id.add_to_space_group).isVisible = false
        descriptionContainer.isVisible = false

        titleView.imeOptions = EditorInfo.IME_ACTION_DONE
        leaveSpaceButton.isVisible = false
        // Caps the title at 100 characters and the description at 300.
        titleView.filters = arrayOf(InputFilter.LengthFilter(100))
        descriptionView.filters = arrayOf(InputFilter.LengthFilter(300))
        titleView.addTextChangedListener(ReplaceNewlineWatcher())

        // On a restore, this block is skipped and the ready subscription takes nothing, so the
        // restored views keep their own state.
        if (isFreshStart) {
            // Hide the editable views until the restrictions are known
            titleContainer.visibility = android.view.View.GONE
            descriptionContainer.visibility = android.view.View.GONE
            addToSpaceDirectoryView.isEnabled = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * removeSpace becomes the EXTRA_LEAVE_DETAIL_SCREEN extra returned with RESULT_OK.
         */
        private fun finishWithLeaveResult(fragment: ManageWorkspaceFragment, removeSpace: Boolean) {
            fragment.setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_LEAVE_DETAIL_SCREEN", removeSpace))
            fragment.finishActivity()
        }

        /**
         * Finishes the activity without setting a result first.
         */
        private fun closeScreen(fragment: ManageWorkspaceFragment) {
            fragment.finishActivity()
        }
    }

    /**
     * Returns non-null only when the state holds an error, so mapNotNull passes errors on and
     * drops every other state.
     */
    private object ErrorSelector : (ManageWorkspaceState) -> Throwable? {
        override fun invoke(state: ManageWorkspaceState): Throwable? {
            return state.error
        }
    }

    /**
     * Returns non-null only once a saved workspace is in the state, so mapNotNull emits just the
     * finished saves.
     */
    private object ResultSelector : (ManageWorkspaceState) -> Workspace? {
        override fun invoke(state: ManageWorkspaceState): Workspace? {
            return state.newWorkspace
        }
    }

    /**
     * True for states with neither a result nor an error, whether or not the workspace has loaded
     * yet.
     */
    private object EmptyStateFilter : io.reactivex.functions.Predicate<ManageWorkspaceState> {
        override fun test(state: ManageWorkspaceState): Boolean {
            return state.newWorkspace == null && state.error == null
        }
    }

    /**
     * Used with take, this filter fills the form from at most one state per start.
     */
    private object ReadyStateFilter : io.reactivex.functions.Predicate<ManageWorkspaceState> {
        override fun test(state: ManageWorkspaceState): Boolean {
            // Also needs loaded data: WorkspaceDataObject.EMPTY marks a workspace not loaded yet.
            return state.newWorkspace == null
                    && state.error == null
                    && state.workspace != WorkspaceDataObject.EMPTY
        }
    }

    /**
     * Returns the pending command, so mapNotNull drops states without one before the type filter
     * runs.
     */
    private object LeaveRequestSelector : (ManageWorkspaceState) -> ManageWorkspaceState.ManageWorkspaceCommand? {
        override fun invoke(state: ManageWorkspaceState): ManageWorkspaceState.ManageWorkspaceCommand? {
            return state.command
        }
    }


}
