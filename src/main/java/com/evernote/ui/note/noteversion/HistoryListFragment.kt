/*
 * Shows a note's saved versions as a paged list with pull-to-refresh. onCreateView reads the note
 * GUID, builds the view model through HistoryListModelFactory, wires the list and its scroll
 * listener, observes responseLiveData and starts the first refresh. A refresh asks for versions
 * starting one day past now. When scrolling stops on the last row, it asks for the next page from
 * the oldest loaded timestamp if the last response reported more. ViewModelObserver replaces the
 * list on refresh results, appends on paging results, sets the footer and keeps the response for
 * the scroll check. Tapping a row opens the entry activity with that version attached.
 */
package com.evernote.ui.note.noteversion

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.bean.NoteVersionResponse
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import logging.Logger2
import navigation.ActivityIntents

class HistoryListFragment : EvernoteFragment() {

    private lateinit var rvNoteHistory: RecyclerView
    private lateinit var refreshNoteHistory: SwipeRefreshLayout
    /** The note whose versions are listed (read by [VersionClickListener] for tracking). */
    internal lateinit var guid: String
    private var response: NoteVersionResponse? = null
    private lateinit var adapter: HistoryListAdapter
    private lateinit var viewModel: HistoryListViewModel

    /**
     * The position indexes adapter.versions directly, so callers must pass an index into that
     * list; the click listener set in onCreateView forwards the adapter's position unchanged.
     */
    internal fun gotoVersionDetail(position: Int) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "##### NoteVersionFragment gotoVersionDetail")
        }
        val version = adapter.versions[position]
        // The intent carries the note GUID, the version's timestamp under NAME, the history flag
        // and the version object itself, and targets the entry activity class.
        val fileIntent = Intent(
            ).apply {
                putExtra("note_guid", guid)
                putExtra("NOTE_TYPE", 4)
                putExtra("NAME", version.ts)
                putExtra("IS_FROM_RTE_HISTORY", true)
                // 历史记录的数据
                putExtra("RTE_HISTORY_CONTENT", version)
                setClass(mActivity.applicationContext, ActivityIntents.entryActivityClass())
            }
        // Started through the host activity with request code 2, so the result is delivered to the
        // activity's onActivityResult, not to this fragment.
        requireActivity().startActivityForResult(fileIntent, 2)
    }

    override fun onCreateView(
        inflater:
        LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_note_version_history, container, false)
        // 初始化 toolbar
        val toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar
        setToolbar(toolbar)

        // The GUID must be read before the view model is built, because the factory passes it into
        // the view model's constructor; a ViewModel already stored for this fragment is reused and
        // keeps the GUID it was created with.
        guid = requireArguments().getString("GUID", "")
        // 初始化 viewModel
        viewModel = ViewModelProvider(this, HistoryListModelFactory(guid)).get(HistoryListViewModel::class.java)
        // 初始化 SwipeRefreshLayout
        refreshNoteHistory = view.findViewById(R.id.refreshNoteHistory)
        setSwipeRefreshLayout(refreshNoteHistory, this)
        // 初始化 RecyclerView
        rvNoteHistory = view.findViewById(R.id.rvNoteHistory)
        // Kept as a local so the scroll listener below can ask it for the last completely visible
        // position.
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        adapter = HistoryListAdapter(requireContext())
        rvNoteHistory.run {
            // 设置 layoutManager
            setLayoutManager(layoutManager)
            this.adapter = this@HistoryListFragment.adapter
        }
        adapter.listener = object : HistoryListAdapter.ItemClickListener {
            override fun onItemClick(position: Int) {
                gotoVersionDetail(position)
            }
        }
        // 监听滚动到最底部，加载更多
        rvNoteHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Paging is checked only once scrolling settles, and only after a first response
                // has been stored, so nothing is requested while response is still null.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    response?.let { response ->
                        if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount -  1) {
                            // The more flag of the latest stored response decides between fetching
                            // the next page and showing the end-of-list footer.
                            if (response.more) {
                                if (Logger2.isLoggable(3, null)) {
                                    Logger2.log(3, null, null, "NoteVersionFragment onScrollStateChanged")
                                }
                                loadMore()
                            } else {
                                if (Logger2.isLoggable(3, null)) {
                                    Logger2.log(3, null, null, "NoteVersionFragment onScrollStateChanged noMore")
                                }
                                adapter.showLoadOver()
                            }
                        }
                    }
                }
            }
        })
        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed; onRefresh
        // runs right after to start the first load.
        viewModel.responseLiveData.observe(viewLifecycleOwner, ViewModelObserver())
        onRefresh()

        /*
              # 页面展示打点
              - `note_id`：xxx，当前笔记 id
              - `user_id`：`xxx`，当前用户 id
             */
        Tracker.trackEvent(
                "RTE",
                "show_noteversion_page",
                "",
                "note_id=$guid,user_id=${AppComponents.accountManager().account.userId}")

        return view
    }

    private fun loadMore() {
        // Checked here as well as inside loadData, so a second request is dropped before the
        // loading footer is shown for it.
        if (viewModel.isLoading) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "NoteVersionFragment loadMore isLoading")
            }
            return
        }
        var start = System.currentTimeMillis()
        // With no loaded version the cursor stays at the current time; otherwise it
        // becomes the timestamp of the oldest loaded version, so the next page continues from
        // there.
        if (adapter.versions.size > 0) {
            start = adapter.versions[adapter.versions.size - 1].ts
        }
        // false marks the result as a page to append; the footer shows loading until the observer
        // sets it to load-more or load-over.
        viewModel.loadData(false, start)
        adapter.showLoading()
    }

    override fun onRefresh() {
        if (viewModel.isLoading) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "NoteVersionFragment onRefresh isLoading ")
            }
            return
        }
        // The spinner is cleared only by the observer when a refresh result arrives.
        refreshNoteHistory.isRefreshing = true
        // The first request starts one day past now, e.g. a current time T becomes T + 86,400,000
        // ms.
        val fetchTime = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS
        viewModel.loadData(true, fetchTime)
    }

    override fun getFragmentName(): String {
        // Returns the runtime class name, so a subclass reports its own name.
        return this::class.java.name
    }

    override fun getToolbarTitle(): String {
        return "${getString(R.string.note_history_title)}"
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class ViewModelObserver : Observer<HistoryListViewModel.ViewModelResult> {

        override fun onChanged(result: HistoryListViewModel.ViewModelResult) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "NoteVersionFragment response observe ---- ${result.isRefresh()}")
            }
            // The offline toast is shown for every result while offline, whether or not the
            // request succeeded.
            val isOffline = DisplayUtils.isOffline(context)
            if (isOffline) {
                ToastUtils.makeToast(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
            }
            if (result.isRefresh()) {
                refreshNoteHistory.isRefreshing = false
                // A failed refresh empties the list and returns before response is updated, so the
                // scroll check keeps the previous response.
                if (!result.isSuccess()) {
                    adapter.versions = arrayListOf()
                    adapter.notifyDataSetChanged()
                    return
                }
                result.response?.let {
                    adapter.versions = it.data
                }
            } else {
                // A failed page keeps the loaded versions and puts the load-more footer back.
                if (!result.isSuccess()) {
                    adapter.showLoadMore()
                    return
                }
                result.response?.let {
                    // Paging results go to the end, so versions stay in the order their pages were
                    // received.
                    adapter.versions.addAll(it.data)
                }
            }
            // The footer follows the new response's more flag for both refresh and paging results.
            result.response?.let {
                if (it.more) {
                    adapter.showLoadMore()
                } else {
                    adapter.showLoadOver()
                }
            }
            // Reached only on success; storing the response lets the scroll listener read its more
            // flag.
            response = result.response
            adapter.notifyDataSetChanged()
        }
    }

}
