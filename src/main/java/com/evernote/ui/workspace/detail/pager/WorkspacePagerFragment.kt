/*
 * Hosts the workspace screen as a tabbed pager with swiping turned off, an empty-state view that
 * is inflated on demand, and a create-note control. Most menu, dialog, intent and key handling is
 * forwarded to the detail page found through the pager adapter, falling back to the base fragment
 * or to false when that page is missing. The adapter and views are created in onViewCreated, so
 * methods that use them without an isInitialized check only work after that point. The pending
 * intent is written to the instance state bundle and read back in onCreate, and its workspace name
 * extra becomes the title.
 */
package com.evernote.ui.workspace.detail.pager

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.evernote.AppPreferences
import com.evernote.ui.CustomViewPager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.skittles.SkittleBar
import com.evernote.util.DisplayUtil
import com.google.android.material.tabs.TabLayout
import com.obnevio.common.views.CreateNoteView
import com.obnevio.evertask.R
import app.broadcast.isLandscape

class WorkspacePagerFragment : EvernoteFragment() {

    /**
     * Lateinit and set in onViewCreated; buildDialog, setPendingIntent, handleIntent,
     * getMenuResId, onOptionsItemSelected, onKeyEvent and onPrepareMenu use it unchecked, so
     * calling them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var workspacePagerAdapter: WorkspacePagerAdapter

    private lateinit var emptyViewStub: ViewStub
    /**
     * Assigned only the first time showEmptyState is asked to show, by inflating emptyViewStub;
     * every other use checks isInitialized first.
     */
    private lateinit var emptyView: View
    private lateinit var workspaceViewPager: CustomViewPager
    private lateinit var workspaceTabs: TabLayout
    private lateinit var createNoteView: CreateNoteView


    override fun onSkittleAttached(skittles: SkittleBar) {
        // The check keeps a skittle attach that arrives before onViewCreated from touching the
        // uninitialized adapter.
        if (::workspacePagerAdapter.isInitialized) {
            workspacePagerAdapter.findDetailFragment()
        }
    }

    override fun getDialogId(): Int = 5625

    /**
     * The detail page builds the dialog if it exists and returns one; otherwise the base fragment
     * builds it.
     */
    override fun buildDialog(id: Int): Dialog =
            workspacePagerAdapter.findDetailFragment()?.buildDialog(id)
                    ?: super.buildDialog(id)

    /**
     * The intent goes to the detail page, if present, and then to the base class, and the result
     * is false in every case.
     */
    override fun setPendingIntent(intent: Intent?): Boolean {
        workspacePagerAdapter.findDetailFragment()?.setPendingIntent(intent)
        super.setPendingIntent(intent)
        return false
    }

    /**
     * False when no detail page exists; otherwise the detail page's own answer.
     */
    override fun handleIntent(context: Context, intent: Intent): Boolean =
            workspacePagerAdapter.findDetailFragment()?.handleIntent(context, intent) ?: false

    /**
     * Only when the empty view has been inflated, is visible and the device is not a tablet:
     * landscape hides the image and portrait shows it again, the same rule showEmptyState applies.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (::emptyView.isInitialized) {
            if (emptyView.visibility == View.VISIBLE && !DisplayUtil.isTablet()) {
                val emptyStateImage = emptyView.findViewById<ImageView>(R.id.space_empty_state_image)
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    emptyStateImage.visibility = View.GONE
                } else {
                    emptyStateImage.visibility = View.VISIBLE
                }
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A pending intent that is already set wins; only when it is null is the one saved under
        // "EXTRA_INTENT" by onSaveInstanceState restored.
        if (pendingIntent == null && savedInstanceState != null) {
            pendingIntent = savedInstanceState.getParcelable("EXTRA_INTENT")
        }
        // The title is null when there is no pending intent, no extras or no workspace name extra.
        title = pendingIntent?.extras?.getString("EXTRA_WORKSPACE_NAME")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The base class's returned view is not used; only the pager layout inflated below becomes
        // this fragment's view.
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.workspace_detail_pager, container, false)
    }

    override fun getMenuResId(): Int {
        val hasDetailFragment = (workspacePagerAdapter.findDetailFragment() != null)
        // Falls back to 0 instead of the workspace detail menu when no detail page is found.
        return if (hasDetailFragment) R.menu.workspace_detail_menu else 0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The detail page handles the item first; because the elvis binds tighter than ||, the
        // base handler runs only when the page is missing or returns false.
        return workspacePagerAdapter.findDetailFragment()?.onOptionsItemSelected(item) ?: false ||
                super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that onCreate can restore it when the fragment is recreated.
        outState.putParcelable("EXTRA_INTENT", pendingIntent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a launch intent the adapter cannot give the pages their arguments, so a missing
        // intent fails here with IllegalStateException.
        val intent = launchIntent ?: throw IllegalStateException(
                "Intent in WorkspacePagerFragment is NULL"
        )
        // The child fragment manager makes the pages children of this fragment.
        workspacePagerAdapter = WorkspacePagerAdapter(childFragmentManager, intent)

        workspaceViewPager = view.findViewById<CustomViewPager>(R.id.workspace_view_pager).apply {
            adapter = workspacePagerAdapter
            // Swiping is disabled, so pages are changed through the tabs linked below.
            setEnabledSwipe(false)
        }
        workspaceTabs = view.findViewById<TabLayout>(R.id.workspace_tabs).apply {
            // The tabs take their labels from the adapter's getPageTitle.
            setupWithViewPager(workspaceViewPager)
        }

        emptyViewStub = view.findViewById(R.id.empty_view)
        createNoteView = view.findViewById(R.id.create_note_view)
        createNoteView.apply {
            setIsBusiness(account.isBusinessAccount())
            setCallback(object : CreateNoteView.NotebookGuidProvider {
                // Returns an empty string when there is no detail page, because the provider must
                // return a non-null guid.
                override fun getNotebookGuid(): String =
                        workspacePagerAdapter.findDetailFragment()?.notebookGuid ?: ""
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The pager is made INVISIBLE rather than GONE, so it keeps its layout space, while the tabs
     * are removed from the layout. Hiding before anything was inflated just restores the pager and
     * tabs.
     */
    fun showEmptyState(shouldShow: Boolean, showViewAccessMessage: Boolean) {

        if (shouldShow) {
            // A ViewStub can inflate only once, so later calls reuse the stored view.
            if (!::emptyView.isInitialized) {
                emptyView = emptyViewStub.inflate()
            }

            val title = emptyView.findViewById<TextView>(com.obnevio.evertask.R.id.title)
            val description = emptyView.findViewById<TextView>(R.id.description)

            // View-only access and edit access get different title and description texts.
            if (showViewAccessMessage) {
                title.setText(R.string.workspace_is_empty_title_view_access)
                description.setText(R.string.workspace_is_empty_desc_view_access)
            } else {
                title.setText(R.string.workspace_is_empty_title_edit_access)
                description.setText(R.string.workspace_is_empty_desc_edit_access)
            }

            emptyView.findViewById<ImageView>(R.id.space_empty_state_image).apply {

                // The image follows the dark theme preference as it stands on each call.
                val useDarkTheme: Boolean = AppPreferences.useDarkTheme.value
                val drawable = if (useDarkTheme) {
                    R.drawable.vd_empty_space_image_dark
                } else {
                    R.drawable.vd_empty_space_image_light
                }
                setImageResource(drawable)
                // Phones in landscape hide the image, as in onConfigurationChanged; this block
                // only hides it and never shows it again.
                if (!DisplayUtil.isTablet() && mActivity?.isLandscape() == true) {
                    visibility = View.GONE
                }
            }
        }

        // These checks cover calls made before onViewCreated, or before any empty state has been
        // inflated.
        if (::emptyView.isInitialized) {
            emptyView.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
        if (::workspaceViewPager.isInitialized) {
            workspaceViewPager.visibility = if (shouldShow) View.INVISIBLE else View.VISIBLE
        }
        if (::workspaceTabs.isInitialized) {
            workspaceTabs.visibility = if (shouldShow) View.GONE else View.VISIBLE
        }
    }

    override fun onKeyEvent(code: Int, event: KeyEvent): Boolean {
        // An open create-note menu is closed first, then an open quick bar, and only when neither
        // is showing does the detail page get the key; every path returns false.
        if (createNoteView.isMenuShown()) {
            createNoteView.hideMenu()
            return false
        }
        if (createNoteView.isQuickBarShown()) {
            createNoteView.hideQuickBar()
            return false
        }
        workspacePagerAdapter.findDetailFragment()?.apply { onKeyEvent(code, event) }
        return false
    }

    override fun onPrepareMenu(menu: Menu) {
        // Menu preparation is delegated entirely to the detail page, so nothing happens without
        // one.
        workspacePagerAdapter.findDetailFragment()?.apply { onPrepareOptionsMenu(menu) }
    }

    override fun isCooperationSpace(): Boolean = true

    override fun getFragmentName(): String = "WorkspacePagerFragment"
}
