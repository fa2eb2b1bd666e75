/*
 * Shows the members of one workspace. The fragment reads the workspace guid from its arguments and
 * builds a WorkspaceMembersPresenter over the account's workspace DAO with it. It sends a single
 * UI event. While the fragment is started, it subscribes to the presenter's state stream, dropping
 * repeated and in-progress states. On the main thread, an error closes the activity with a toast,
 * and results fill the members list and the member count label.
 */
package com.evernote.ui.workspace.members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.ObservableFragment
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import services.ServiceLocator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import logging.Logger2
import app.workspace.members.WorkspaceMembersPresenter
import app.workspace.members.WorkspaceMembersUiState
import app.workspace.members.WorkspaceMembersView

class WorkspaceMembersFragment : ObservableFragment<app.workspace.members.WorkspaceMembersState, WorkspaceMembersUiState, WorkspaceMembersPresenter, WorkspaceMembersView>(), WorkspaceMembersView {
    lateinit var plurr: PluralFormatter
    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter: WorkspaceMembersAdapter
    private lateinit var memberCountText: TextView
    private lateinit var workspaceGuid: String
    /**
     * Emits exactly one event, then completes.
     */
    override fun getUiEvents(): Observable<WorkspaceMembersUiState> = Observable.just(WorkspaceMembersUiState(true))

    private lateinit var disposables: CompositeDisposable

    override fun onViewDestroyed() {}

    override fun createPresenter(): WorkspaceMembersPresenter = WorkspaceMembersPresenter(account.workspaceDao(), AppComponents.syncEventSender(), workspaceGuid)

    override fun onCreate(savedInstanceState: Bundle?) {
        plurr = ServiceLocator.ViewModelLocatorHolder.getComponent(this, PluralFormatterProvider::class.java).getFormatter()
        // Both fields are assigned before the base onCreate runs, and createPresenter reads this
        // guid. Either !! throws when the arguments or the extra are missing.
        workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID")!!
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        setToolbarTitle((mActivity as EvernoteFragmentActivity).getString(R.string.workspaces))

        val view = inflater.inflate(R.layout.workspace_members_fragment, container, false) as ViewGroup
        recyclerView = view.findViewById(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)

        listAdapter = WorkspaceMembersAdapter(account, emptyList())

        memberCountText = view.findViewById(R.id.member_count)

        return view
    }

    override fun onStart() {
        super.onStart()
        // A fresh CompositeDisposable is made on every start because onStop disposes the previous
        // one, and a disposed CompositeDisposable immediately disposes anything added to it.
        disposables = CompositeDisposable()
        // Every state is logged before deduplication. distinctUntilChanged then drops any state
        // equal to the previous one, so an unchanged repeat never rebinds the list.
        val disposable = (presenter as WorkspaceMembersPresenter).presenterState
                .doOnNext { state -> Logger2.logD { "state $state" } }
                .distinctUntilChanged()
                .doOnNext { state ->
                    if (state.error != null) {
                        Logger2.logD { "#### Error ${state.error}" }
                    } else if (state.inProgress) {
                        Logger2.logD { "#### Progress" }
                    } else {
                        Logger2.logD { "#### Arrays ${state.results.joinToString()}}"  }
                    }
                }
                .filter { state -> !state.inProgress }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    if (state.error != null) {
                        // On an error, the hosting activity is finished and a short unknown-error
                        // toast is shown; the list is left as it was.
                        finishActivity()
                        ToastUtils.showShortMessage(R.string.unknown_error)
                    } else {
                        // the adapter is attached on the first result, later results are diffed
                        if (recyclerView.adapter == null) {
                            // The list is set before attaching, so the adapter's first layout
                            // already has the rows and no diff runs against an empty list.
                            listAdapter.setViewers(state.results)
                            recyclerView.adapter = listAdapter
                        } else {
                            listAdapter.notifyDataSetChanged(state.results)
                        }

                        if (::plurr.isInitialized) {
                            // The count uses the plural string with its N placeholder replaced by
                            // the result size, so three members give "3".
                            memberCountText.text = plurr.format(R.string.plural_x_members, "N", state.results.size.toString())
                        }
                    }
                }
        disposables.add(disposable)
    }

    override fun onStop() {
        // Ends the state subscription, so no list or toast updates arrive while the fragment is
        // stopped.
        disposables.dispose()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getDialogId() = 5625

    override fun getFragmentName(): String = mLogGroup

    companion object {
        private val mLogGroup = WorkspaceMembersFragment::class.java.simpleName
    }
}
