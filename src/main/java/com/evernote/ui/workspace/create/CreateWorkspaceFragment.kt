/*
 * Runs the screen for creating a workspace. Title edits and create-button clicks become one action
 * stream for the presenter, while description and switch changes are filtered out. The presenter's
 * state stream is rendered in the other direction: an error shows a toast and closes the screen, a
 * created workspace sets a result and closes it, and any other state only toggles the create
 * button. The lateinit views are assigned in onViewCreated, so that must run before getUiEvents or
 * onStart touch them. The state subscription lives only from onStart to onStop.
 */
package com.evernote.ui.workspace.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import androidx.constraintlayout.widget.Group
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.ObservableFragment
import com.evernote.ui.ReplaceNewlineWatcher
import com.evernote.util.AppComponents
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.obnevio.evertask.R
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.Observable
import app.createworkspace.CreateWorkspaceAction
import app.createworkspace.CreateWorkspaceState
import app.createworkspace.CreateWorkspacePresenter
import app.createworkspace.CreateWorkspaceView
import io.reactivex.android.schedulers.AndroidSchedulers

class CreateWorkspaceFragment : ObservableFragment<CreateWorkspaceState, CreateWorkspaceAction, CreateWorkspacePresenter, CreateWorkspaceView>(), CreateWorkspaceView {

  /**
   * A new instance is made in each onStart because a disposed CompositeDisposable immediately
   * disposes anything added to it later.
   */
  private lateinit var mStartDisposables: CompositeDisposable

  private lateinit var titleView: EditText
  private lateinit var descriptionView: EditText
  private lateinit var addToSpaceDirectoryView: CompoundButton
  private lateinit var whatAreSpacesForArrow: View

  private lateinit var whatAreSpacesForGroup: Group

  private lateinit var whatAreSpacesForDesc: View

  /**
   * Not saved across recreation, so onViewCreated always resets the help section to collapsed.
   */
  private var whatAreSpacesExpanded: Boolean = false

  private lateinit var createButton: View

  override fun createPresenter() =
    CreateWorkspacePresenter(account.workspaceDao(), AppComponents.tracker())

  /**
   * Each source is cast to CreateWorkspaceAction so that merge sees one common element type.
   */
  override fun getUiEvents(): Observable<CreateWorkspaceAction> =
    Observable.merge(
      titleView.textChanges()
        .map {
          CreateWorkspaceAction.TitleChanged(
            it.toString()
          )
        }
        .cast(CreateWorkspaceAction::class.java),
      descriptionView.textChanges()
        .map {
          CreateWorkspaceAction.DescriptionChanged(
            it.toString()
          )
        }
        .cast(CreateWorkspaceAction::class.java)
        // lets no description change through
        .filter {
          false
        },
      addToSpaceDirectoryView.checkedChanges()
        .map {
          CreateWorkspaceAction.AddToSpaceDirectory(
            it
          )
        }
        .cast(
          CreateWorkspaceAction::class.java
        )
        // lets no switch change through
        .filter {
          false
        },
      createButton.clicks().map { CreateWorkspaceAction.Idle }.cast(CreateWorkspaceAction::class.java)
    )

  override fun getToolbarTitle() =
    Evernote.getAppContext().getString(R.string.create_space)

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(R.layout.fragment_create_workspace, container, false)
  }

  override fun onStart() {
    super.onStart()
    mStartDisposables = CompositeDisposable()

    // The state is observed on the main thread because each branch touches views. The branch order
    // matters: an error wins even if a workspace is also present, and createEnabled is applied
    // only when there is neither.
    mStartDisposables += (presenter as CreateWorkspacePresenter).stateRelay
      .observeOn(AndroidSchedulers.mainThread())
      .share()
      .subscribe {
        if (it.error != null) {
          ToastUtils.showShortMessage(R.string.unknown_error)
          finishActivity()
        } else if (it.workspace !== null) {

          // The sync is requested before the result is set and the activity finishes.
          SyncService.requestSync(
            Evernote.getAppContext(),
            null,
            "CreateWorkspaceFragment"
          )

          // The launching activity reads the new workspace's guid and name under these two extra
          // keys.
          setResult(
            Activity.RESULT_OK,
            Intent()
              .putExtra(
                "EXTRA_CREATED_WORKSPACE_GUID",
                it.workspace.guid
              )
              .putExtra(
                "EXTRA_CREATED_WORKSPACE_NAME",
                it.workspace.name
              )
          )
          finishActivity()
        } else {
          createButton.isEnabled = it.createEnabled
        }
      }
  }

  override fun onStop() {
    // Disposing before super stops state updates from reaching the views once the fragment is
    // stopped.
    mStartDisposables.dispose()
    super.onStop()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The create button is looked up in the host activity's layout, not the fragment's view. The
    // cast fails if the host is not an EvernoteFragmentActivity.
    createButton = (mActivity as EvernoteFragmentActivity).findViewById<View>(R.id.action_create)
    titleView = view.findViewById(R.id.title)
    descriptionView = view.findViewById(R.id.description)
    addToSpaceDirectoryView = view.findViewById(R.id.add_to_space_directory_switch)
    whatAreSpacesForGroup = view.findViewById(R.id.what_are_spaces_for_group)
    whatAreSpacesForDesc = view.findViewById(R.id.what_are_spaces_for_desc)
    whatAreSpacesForArrow = view.findViewById(R.id.what_are_spaces_for_arrow)
    // The space directory switch and the description input are hidden
    view.findViewById<View>(R.id.add_to_space_group).visibility = View.GONE
    view.findViewById<View>(R.id.description_container).visibility = View.GONE

    titleView.imeOptions = EditorInfo.IME_ACTION_DONE
    // Titles are capped at 100 characters and descriptions at 300.
    titleView.filters = arrayOf(InputFilter.LengthFilter(100))
    descriptionView.filters = arrayOf(InputFilter.LengthFilter(300))
    titleView.addTextChangedListener(ReplaceNewlineWatcher())
    val helpListener = View.OnClickListener { setWhatAreSpacesExpanded(!whatAreSpacesExpanded, true) }
    // A constraint Group does not pass clicks to its members, so the same toggle listener is
    // attached to each referenced view.
    whatAreSpacesForGroup.referencedIds.forEach { id ->
      view.findViewById<View>(id).setOnClickListener(helpListener)
    }
    // The keyboard opens only on first creation, not after state restoration.
    if (savedInstanceState == null) {
      KeyboardUtils.showKeyboardDelayed(titleView, 100L)
    }
    // Setting this without animation snaps the arrow and description to their collapsed state at
    // once.
    setWhatAreSpacesExpanded(false, false)

    if (savedInstanceState == null) {
      // The title hint is not animated until the next message on the handler
      val titleContainer = view.findViewById<TextInputLayout>(R.id.title_container)
      titleContainer.isHintAnimationEnabled = false
      // The posted runnable runs after the current message, re-enabling the hint animation once
      // the initial layout is done.
      mHandler.post(TitleContainerHintRunnable(titleContainer))
    }
  }

  override fun onViewDestroyed() {

  }

  override fun getDialogId(): Int {
    return 5625
  }

  override fun getFragmentName(): String {
    return "CreateWorkspaceFragment"
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * With animated true, both animations take 180 ms; with false, the duration is 0 and the change
   * is immediate. Running animations are cancelled first, so a quick second click cannot let a
   * pending collapse end action hide the description just expanded.
   */
  private fun setWhatAreSpacesExpanded(expanded: Boolean, animated: Boolean) {
    whatAreSpacesExpanded = expanded
    val duration: Long = if (animated) 180 else 0
    whatAreSpacesForDesc.animate().cancel()
    whatAreSpacesForArrow.animate().cancel()
    if (expanded) {
      whatAreSpacesForDesc.visibility = View.VISIBLE
      whatAreSpacesForDesc.animate().alpha(1f).setDuration(duration).start()
      whatAreSpacesForArrow.animate().rotation(90f).setDuration(duration).start()
    } else {
      // GONE is set only after the fade-out ends, so the description stays laid out while it
      // fades.
      whatAreSpacesForDesc.animate().alpha(0f).setDuration(duration).withEndAction {
        whatAreSpacesForDesc.visibility = View.GONE
      }.start()
      whatAreSpacesForArrow.animate().rotation(0f).setDuration(duration).start()
    }
  }

  private class TitleContainerHintRunnable constructor(
    private val layout: TextInputLayout
  ) : Runnable {
    override fun run() {
      layout.isHintAnimationEnabled = true
    }
  }
}
