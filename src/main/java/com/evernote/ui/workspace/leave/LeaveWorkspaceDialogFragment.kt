/*
 * Shows a non-cancelable progress dialog while a workspace is left, and sends the outcome back to
 * the target fragment. guid and account come from the fragment arguments and feed createPresenter.
 * The negative button pushes a LeaveIntent into resultRelay, which getUiEvents exposes as the UI
 * event stream. From onStart to onStop the fragment watches the presenter's stateRelay. A state
 * with a result ends the dialog, and a state without one only toggles the negative button.
 */
package com.evernote.ui.workspace.leave

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import com.evernote.client.BaseAccount
import com.evernote.ui.ObservableDialogFragment
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.evertask.R
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable as Observable2
import net.NetworkMonitor
import workspace.LeaveIntent
import workspace.LeaveWorkspacePresenter
import workspace.LeaveWorkspaceState
import workspace.LeaveWorkspaceView

internal class LeaveWorkspaceDialogFragment : ObservableDialogFragment<LeaveWorkspaceState, LeaveIntent, LeaveWorkspacePresenter, LeaveWorkspaceView>(), LeaveWorkspaceView {

    companion object {
        const val REQUEST_RESULT_CODE = 0
    }

    private val resultRelay = PublishRelay.create<LeaveIntent>()
    private lateinit var account: BaseAccount
    private lateinit var guid: String
    private lateinit var startDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {

        // Throws if the arguments or the "EXTRA_GUID" string are absent; the account falls back to
        // the manager's current account when the bundle names none.
        guid = arguments!!.getString("EXTRA_GUID")!!
        account = AppComponents.accountManager().getAccountFromBundle(arguments)
            ?: AppComponents.accountManager().account

        // guid and account are assigned before super.onCreate, so createPresenter can read them
        // whenever it is first called.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyle).apply {
            isIndeterminate = true
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.leaving_space)
            .setView(progressBar)
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                resultRelay.accept(LeaveIntent.ConfirmIntent)
            }
            .setCancelable(isCancelable)
            .create()
    }

    override fun onStart() {
        super.onStart()

        // A fresh CompositeDisposable is made on every start because onStop disposes the previous
        // one, and a disposed container would dispose anything added later.
        startDisposable = CompositeDisposable()

        // The cast holds because onCreateDialog always builds an AlertDialog.
        val alertDialog = dialog as AlertDialog
        startDisposable += (presenter as LeaveWorkspacePresenter).stateRelay
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { viewState ->
                val result = viewState.result
                if (result != null) {
                    // Outcome passed back to the target fragment under "EXTRA_RESULT"
                    val resultValue = when (result) {
                        LeaveWorkspaceState.ResultType.SUCCESS -> 1
                        LeaveWorkspaceState.ResultType.ERROR -> -1
                        LeaveWorkspaceState.ResultType.CANCELED -> 2
                        LeaveWorkspaceState.ResultType.NO_NETWORK -> {
                            ToastUtils.showMessageWithGravity(R.string.network_is_unreachable, 1, 0)
                            2
                        }
                    }
                    // RESULT_OK is sent for every outcome; the caller tells them apart only by the
                    // "EXTRA_RESULT" value, for example 2 for both CANCELED and NO_NETWORK. Throws
                    // if no target fragment was set.
                    targetFragment!!.onActivityResult(
                        targetRequestCode,
                        Activity.RESULT_OK,
                        Intent().putExtra("EXTRA_RESULT", resultValue)
                    )
                    dismissAllowingStateLoss()
                } else {
                    // DialogFragment.onStart shows the dialog, so the button already exists here.
                    with(alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)) {
                        isEnabled = viewState.isCancelable
                    }
                }
            }
    }

    override fun onStop() {
        startDisposable.dispose()
        super.onStop()
    }

    override fun createPresenter(): LeaveWorkspacePresenter {
        return LeaveWorkspacePresenter(guid, account, AppComponents.syncEventSender(), NetworkMonitor.Device)
    }

    override fun getUiEvents(): Observable2<LeaveIntent> {
        return resultRelay
    }
}
