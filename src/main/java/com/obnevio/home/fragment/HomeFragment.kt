/*
 * Hosts the home screen: a collapsible app bar with a header view above a lazily created note list
 * fragment, plus a side note pane on tablet or large-screen landscape. The app bar's offset
 * listener keeps scrollState and scrollOffset current. A notebook switch arriving on the bus
 * stores the guid, bumps that notebook's order in the database and hands any attached intent to
 * the note list. Showing or removing a note fragment resizes the coordinator layout between full
 * width and 360 dp, then re-lays out the header cards.
 */
package com.obnevio.home.fragment

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.evernote.ui.NoteListFragment
import com.evernote.util.DisplayUtil
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.bean.HomeRxBusBean.Companion.TYPE_NOTEBOOK_ITEM_CLICK
import com.obnevio.home.view.HomeHeaderView
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBus as EventBus
import navigation.ActivityIntents
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import app.prefs.SharedString
import app.broadcast.isLandscape
import app.broadcast.dpToPx
import kotlin.math.abs

class HomeFragment : BaseFragment(), AppBarLayout.OnOffsetChangedListener, AnkoLogger {
    private var coordinatorLayout: CoordinatorLayout? = null
    private lateinit var mAppBarLayout: AppBarLayout
    private var noteListFragment: NoteListFragment? = null

    /** 1 open | 2 close | 3 middle */
    var scrollState = 3
        private set

    /** How far the app bar is scrolled up, in pixels (0 = fully expanded). */
    private var scrollOffset = 0

    /**
     * Throws until onCreateView has assigned the layout.
     */
    fun getCoordinatorLayout() = coordinatorLayout!!

    @Keep
    @RxBusSubscribe(sticky = true)
    fun switchNotebook(bean: HomeRxBusBean) {
        when (bean.type) {
            TYPE_NOTEBOOK_ITEM_CLICK -> {
                // 切换默认笔记本
                SharedString.set(bean.notebookGuid)
                val notebookGuid = bean.notebookGuid
                // The current time becomes the notebook's nb_order, so a more recent switch writes
                // a larger value.
                val executeTimestamp = System.currentTimeMillis()
                // Database errors are only logged; the stored guid, pending intent and toast below
                // still go ahead.
                runCatching {
                    val user = AppComponents.defaultAccount()
                    val db = user.databaseHelper.writableDatabase
                    val contentValues = ContentValues()
                    contentValues.put("nb_order", executeTimestamp)
                    // nums counts matched rows: 0 when the guid has no row in remote_notebooks,
                    // though the guid was already saved above.
                    val nums = db.update(
                        "remote_notebooks",
                        contentValues,
                        "guid=?",
                        arrayOf(notebookGuid)
                    )
                    info("updated::$nums")
                }.onFailure { info(it) }
                // 有个笔记本 card 跳转
                val intent = bean.intent
                if (null != intent) {
                    // Creates the list fragment first if needed, then replaces its all-notes
                    // intent with this one.
                    getNoteListFragment().setPendingIntent(intent)
                }
                ToastUtils.showShortMessage(R.string.notebook_switched)
            }
        }
    }

    /**
     * Created once and reused; the first call needs an attached context and queues the all-notes
     * intent, which a later setPendingIntent can replace.
     */
    fun getNoteListFragment(): NoteListFragment {
        info("getNoteListFragment")
        if (noteListFragment == null) {
            info("getNoteListFragment Create a new Fragment")
            noteListFragment = NoteListFragment()
            val intent = ActivityIntents.allNotes(requireContext())
            noteListFragment!!.setPendingIntent(intent)
        }
        return noteListFragment!!
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset is 0 when fully expanded and grows negative as the bar scrolls up; e.g.
        // with totalScrollRange 300, offset -120 gives scrollOffset 120 and state 3, and offset
        // -300 gives state 2.
        scrollOffset = abs(verticalOffset)
        scrollState = when {
            verticalOffset == 0 -> 1
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> 2
            else -> 3
        }
    }

    /** The activity this fragment is attached to, or null when detached. */
    fun getAttachedActivity(): android.app.Activity? = activity

    /** A view of this fragment's layout (header cards included), or null before the view exists. */
    fun getCachedView(id: Int): View? = view?.findViewById(id)

    /** How far the header is scrolled up, in pixels. */
    fun getScrollOffset(): Int = scrollOffset

    /** Stops the note list's pull-to-refresh spinner (an upward drag cancels the pull). */
    fun hidePullAnim() {
        // Returns quietly when the list fragment, its view or the refresh container is missing.
        val layout = noteListFragment?.view
            ?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.pull_to_refresh_container)
            ?: return
        if (layout.isRefreshing) {
            layout.isRefreshing = false
        }
    }

    /** Refreshes the header (name, badges, task dot) after the account's data changed. */
    fun refreshData() {
        // requireView throws when called before onCreateView or after the view is destroyed.
        val header = requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView)
        header.refreshContent()
        header.setAvatar()
        header.refreshTaskRedDot()
    }

    /** Portrait: the list takes the whole width again (the note opens full screen). */
    fun onPortraitLayout() {
        coordinatorLayout?.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    fun collapseAppBar() {
        mAppBarLayout.setExpanded(false)
    }

    fun expandAppBar() {
        mAppBarLayout.setExpanded(true)
    }

    /**
     * Forwards the sync intent to the note list, creating it if needed, and always returns false.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        getNoteListFragment().handleIntent5(context, intent)
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.fragment_home,
            container,
            false
        )
        coordinatorLayout = root.findViewById(R.id.mHomeMainContainer)
        mAppBarLayout = root.findViewById(R.id.mAppBarLayout)
        // Registering here keeps scrollState and scrollOffset in step with the app bar from the
        // first layout.
        mAppBarLayout.addOnOffsetChangedListener(this)
        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so bus events reach the fragment
        // even while its view does not exist.
        EventBus.getInstance().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
        // Also drops the stored sticky HomeRxBusBean, so a later registration is not handed this
        // switch again.
        EventBus.getInstance().removeStickyEvent(HomeRxBusBean::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.showChildFragment(
            getNoteListFragment(), R.id.fragment_container_home_note_list)
    }

    override fun onResume() {
        super.onResume()
        // Header lookup or refresh failures are logged and otherwise ignored, so they do not stop
        // onResume.
        try {
            requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).setAvatar()
            requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).refreshTaskRedDot()
        } catch (e: Exception) {
            info(e.toString())
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only becoming visible refreshes the header text; hiding does nothing extra.
        if (!hidden) {
            requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).refreshContent()
        }
    }

    /*----------------------------------
        HomeDetail 相关
    ---------------------------------- */
    fun updateLandscapeLayout() {
        coordinatorLayout?.let { layout ->
            val width = if (null == getCurrentNoteFragment()) {
                LinearLayout.LayoutParams.MATCH_PARENT
            } else {
                requireActivity().dpToPx(360)
            }
            layout.layoutParams =
                LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
            requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
            if (getCurrentNoteFragment() != null) {
                // Re-shows the open note in the landscape container; on tablet or large-screen
                // landscape this sets the 360 dp width again.
                showNoteFragment(getCurrentNoteFragment()!!, R.id.mTableLandNoteContainer)
            }
        }
    }

    override fun removeNoteFragments(id: Int) {
        val currentContext = context!!
        // Widened before the note is removed, so the list fills the space the note pane frees;
        // other devices keep their layout.
        if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) &&
            currentContext.isLandscape()
        ) {
            coordinatorLayout?.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
        }
        super.removeNoteFragments(id)
        // Header cards are re-laid out after the width change so they match the new list width.
        requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
    }

    override fun showNoteFragment(targetFragment: Fragment, id: Int) {
        val currentContext = context!!
        if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) &&
            currentContext.isLandscape()
        ) {
            // Narrowed to 360 dp before the note is added beside it; phones and portrait keep
            // their layout.
            coordinatorLayout?.layoutParams =
                LinearLayout.LayoutParams(requireActivity().dpToPx(360), LinearLayout.LayoutParams.MATCH_PARENT)
        }
        super.showNoteFragment(targetFragment, id)
        requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
    }

    fun setFullWidthLayout() {
        // Does nothing before onCreateView sets the layout.
        coordinatorLayout?.let { layout ->
            layout.layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
        }
    }
}
