/*
 * Shows a workspace's dashboard page in the shared WorkspaceDashboardWebView, or shows an offline
 * placeholder instead. The workspace GUID comes from the fragment arguments and is passed to the
 * presenter. While the fragment is started, it subscribes to the presenter's state stream, and
 * each state decides between the placeholder and the web page; a state with no URL also triggers a
 * manual sync. The last known URL is kept in a field so a recreated view can reload it at once,
 * and the web view is reattached to each new view in onViewCreated.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.evernote.EvernoteComponent
import com.evernote.client.SyncService
import com.evernote.ui.ObservableFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import services.ServiceLocator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import logging.Logger2
import rx.shareReplay
import app.broadcast.resolveResourceId

/**
 * Shows a dashboard in a WebView if the workspace is online.
 */
class WorkspaceDashboardFragment : ObservableFragment<WorkspaceDashboardState, Any, WorkspaceDetailPresenter, WorkspaceDetailView>(), WorkspaceDetailView {

    private lateinit var workspaceGuid: String

    /**
     * Last dashboard URL delivered by the presenter; it stays null until the first state that
     * carries one. It outlives the view, so updateVisibility can reload it after the view is
     * recreated.
     */
    private var url: String? = null

    private lateinit var webView: WorkspaceDashboardWebView

    private lateinit var offlineView: View

    private lateinit var startDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the lateinit is set before the base class runs;
        // createPresenter depends on it. A missing extra fails fast with IllegalArgumentException
        // instead of creating a presenter without a workspace.
        workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID") ?: throw IllegalArgumentException("Missing workspace GUID")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.workspace_dashboard_fragment, container, false)
        // WorkspaceDashboardWebView will be attached to container in onViewCreated
    }

    /**
     * The web view is a process-wide singleton, so a listener left on it would outlive this
     * fragment's view.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onDestroyView() {
        // Remove touch listener before super.onDestroyView
        webView.setOnTouchListener(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // A new CompositeDisposable is created on every start, because onStop disposes the
        // previous one and a disposed composite immediately disposes anything added to it later.
        startDisposable = CompositeDisposable()
        // States are moved to the main thread because the callback touches views.
        val state = (presenter as WorkspaceDetailPresenter).state
                .observeOn(AndroidSchedulers.mainThread())
                .shareReplay()

        // There are three cases. An offline workspace shows the placeholder. An online workspace
        // with no URL logs state.error, shows the placeholder and requests a manual sync so a URL
        // may arrive later. Otherwise the URL is stored and the page is shown only if the device
        // also has a connection, so an online state with no network still shows the placeholder.
        val onStateChange: (WorkspaceDashboardState) -> Unit = { state ->
            if (!state.online) {
                updateVisibility(false)
            } else if (state.url == null) {
                if (Logger2.isLoggable(5, null)) {
                    Logger2.log(5, null, state.error, "Couldn't load dashboard url for ${state.guid}")
                }
                updateVisibility(false)
                SyncService.requestSync(
                        SyncService.SyncOptions(true, SyncService.SyncType.MANUAL),
                        "WorkspaceDashboardFragment")
            } else {
                url = state.url
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "DASHBOARD URL LOADED : url= $url")
                }
                updateVisibility(!DisplayUtils.isOffline(requireContext()))
            }
        }
        // The subscription lives until onStop disposes startDisposable.
        startDisposable.add(state.subscribe(onStateChange))
    }

    override fun onStop() {
        startDisposable.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // obtain returns the same instance to every fragment, so this moves the view out of any
        // earlier container and into this fragment's view.
        webView = WorkspaceDashboardWebView.obtain(context!!)
        // Links whose scheme starts with "evernote" are opened as an ACTION_VIEW intent and
        // reported as handled by returning true; any other link returns false and is left to the
        // web view.
        webView.attachToFragment(this, urlHandler = { uri ->
            if (uri.scheme?.startsWith("evernote") == true) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                true
            } else {
                false
            }
        })
        offlineView = view.findViewById(R.id.offline_view)
        // The initial visibility depends only on device connectivity. If url is still null here,
        // nothing is loaded until a state supplies one.
        updateVisibility(!DisplayUtils.isOffline(requireContext()))
    }

    override fun onViewDestroyed() {
    }

    override fun getDialogId() = 5625

    /**
     * With true, it hides the placeholder, shows and themes the web view, and reloads url if one
     * is known. With false, it only swaps visibility and leaves the loaded page in place.
     */
    private fun updateVisibility(online: Boolean) {
        if (online) {
            offlineView.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.setBackgroundColor(ContextCompat.getColor(mActivity, mActivity.resolveResourceId(R.attr.bgSecondary)))

            url?.let { url -> webView.loadUrl(url) }
        } else {
            offlineView.visibility = View.VISIBLE
            webView.visibility = View.GONE
        }
    }

    override fun createPresenter(): WorkspaceDetailPresenter {
        return WorkspaceDetailPresenter(
                requireContext().applicationContext,
                AppComponents.syncEventSender(),
                AppComponents.dashboardLoader(),
                account,
                ServiceLocator.getComponent(requireContext().applicationContext, EvernoteComponent::class.java).getGtmComponent(),
                workspaceGuid)
    }

    /**
     * The fragment sends no UI events to the presenter.
     */
    override fun getUiEvents(): Observable<Any> {
        return Observable.empty()
    }

    override fun getFragmentName() = "WorkspaceDashboardFragment"

}
