/*
 * Hosts a mind-map note editor on top of the rich-text note fragment: the editor content lives in
 * a web view driven through the composer's JavaScript bridge, and this fragment adds the bottom
 * toolbar, menu items, analytics and event handlers around it. `onCreate` must run first because
 * it builds the view model that `onViewCreated` observes. `onViewCreated` then creates the
 * toolbar, binds mode and link observers, sets the note's starting mode and subscribes handlers to
 * editor events. Changing the mode invalidates the options menu, so `updateMenuItem` runs again
 * and recomputes the toggle icon and the export item. View lookups go through `findCachedView`,
 * whose cache is cleared in `onDestroyView`.
 */
package com.obnevio.mindmap

import tier.AccountTier
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.cardview.widget.CardView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeClickEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.RichTextOptions
import com.evernote.note.composer.richtext.script.exec
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AppComponents
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.evertask.R
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.export.MindMapExporter
import com.obnevio.mindmap.nodemenu.NodeClickMenu
import com.obnevio.mindmap.paywall.MindMapPayWall
import com.obnevio.mindmap.toolbar.MindMapToolBar
import com.obnevio.note.composer.richtext.ce.event.CommonEventHandler
import com.obnevio.utils.ThemeUtils
import content.ContentClass
import guide.GuideHelper
import kotlinx.coroutines.launch
import logging.Logger2
import permission.MindMapPermission as Permission

class MindMapFragment : CeNoteFragment(), RichTextComposer.ContentListener {

    companion object{
        const val DEFAULT_FLAG = 0

        /**
         * Gives outside callers access to the private `showGuide`, so event handlers can start the
         * bottom-toolbar guide.
         */
        fun runGuideAction(fragment: MindMapFragment){
            fragment.showGuide()
        }

        /**
         * Returns an empty string instead of null when the note has no guid yet.
         */
        fun getNoteId(fragment: MindMapFragment):String{
            return fragment.noteGuid.orEmpty()
        }

        fun getComposer(fragment: MindMapFragment): RichTextComposerCe {
            return fragment.composer as RichTextComposerCe
        }

        @JvmStatic
        fun getMindMapToolBar(fragment: MindMapFragment): MindMapToolBar {
            return fragment.mindMapToolBar
        }

        @JvmStatic
        fun refreshTheme(fragment: MindMapFragment) {
            fragment.updateThemeColor()
        }

        /**
         * Every throwable is caught here, and it is only logged at level 5 when
         * `isBillingEnabled()` returns false, so a failed lookup never reaches the caller.
         */
        fun setViewLayerVisible(fragment: MindMapFragment, isVisible: Boolean) {
            try {
                val viewLayer: View? = fragment.findCachedView(R.id.view_layer)
                if (viewLayer != null) {
                    viewLayer.isVisible = isVisible
                }
            } catch (throwable: Throwable) {
                if (!Evernote.isBillingEnabled()) {
                    if (Logger2.isLoggable(5, null)) {
                        Logger2.log(5, null, throwable, "mind map log :showViewLayer error")
                    }
                }
            }
        }

        /**
         * The tint depends only on `brokerOpened`: gray (#9696A5) while it is true, green
         * (#00BF66) otherwise.
         */
        fun getTintedIcon(fragment: MindMapFragment, @DrawableRes iconRes: Int, @ColorInt color: Int? = null, flag: Int = DEFAULT_FLAG): Drawable {
            val unwrappedDrawable = fragment.appContext.resources.getDrawable(iconRes, null)
            val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable)
            wrappedDrawable.setTint(Color.parseColor(if (fragment.brokerOpened) "#9696A5" else "#00BF66"))
            return wrappedDrawable
        }

    }


    /**
     * Created in `onCreate`, so any access before then throws an
     * `UninitializedPropertyAccessException`.
     */
    lateinit var viewModel: MindMapViewModel
    /**
     * Assigned in `onViewCreated`; `getMindMapToolBar` and `refreshToolBar` throw if they are
     * called before that.
     */
    private lateinit var mindMapToolBar: MindMapToolBar
    /**
     * Stays true until the first `onRichTextSuccess`, so the mode-switch guide is offered only
     * once per fragment instance.
     */
    private var firstResume = true
    /**
     * Built lazily on the first lookup and cleared when the view is destroyed, so views from an
     * old hierarchy are never returned.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The theme name goes in as a quoted JavaScript string literal, for example `'dark'`. The call
     * runs in `lifecycleScope` and is skipped when the bridge is null.
     */
    private fun updateThemeColor() {
        val themeType = if (ThemeUtils.isDarkTheme) "dark" else "light"
        lifecycleScope.launch {
            (composer as RichTextComposerCe).editorBridge?.exec(CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_THEME, params = "'$themeType'")
        }
    }

    /**
     * Export and mode toggle consume the click and return true without calling super. Send, share
     * and work chat are only tracked here, then passed to super, which performs the action.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item?.itemId == R.id.export_to_img) {
            val permission = Permission.PERMISSION_EXPORT_IMG
            // Example: a PRO account is granted `EXPORT_IMG | OUTLINE | NOTEBOOK_DIR`, so the
            // masked check passes. Any tier other than PREMIUM or PRO is granted 0, so a nonzero
            // export flag fails and the paywall opens.
            val accountType = AppComponents.accountManager().activeAccountOrDefault.accountType
            // Permissions granted to the current account type
            val proPermissions = if (accountType == AccountTier.PRO) Permission.PERMISSION_OUTLINE.value else 0
            val grantedPermissions = if (accountType == AccountTier.PREMIUM || accountType == AccountTier.PRO)
                Permission.PERMISSION_EXPORT_IMG.value or proPermissions or Permission.PERMISSION_NOTEBOOK_DIR.value
            else
                proPermissions
            if ((permission.value and grantedPermissions) == permission.value) {
                MindMapAnalytics.trackFragmentEvent(this, "click_export_image") {
                    label = ""
                }
                MindMapExporter.exportAsImage(composer as RichTextComposerCe)
            } else {
                // The paywall gets the `EXPORT_MAP` type and the note guid as arguments so it can
                // report which feature and note triggered it.
                val fragmentManager = parentFragmentManager
                val payWall = MindMapPayWall()
                payWall.arguments = Bundle().apply {
                    putSerializable("type", MindMapPayWall.Type.EXPORT_MAP)
                    putString("noteId", noteGuid)
                }
                payWall.show(fragmentManager, PayWalls::class.toString())
            }
            return true
        }
        // The analytics event names the target mode: outline mode reports a switch to mindmap and
        // vice versa. The mode changes only when the editor bridge exists.
        if (item?.itemId == R.id.mindmap_toggle) {
            if (viewModel.modeLiveData.value == MindMapMode.OUTLINE) {
                MindMapAnalytics.trackFragmentEvent(this, "click_topbar_switch_mindmap") {
                    page = "mindmap"
                }
            } else {
                MindMapAnalytics.trackFragmentEvent(this, "click_topbar_switch_outline") {
                    page = "mindmap"
                }
            }
            (composer as RichTextComposerCe).editorBridge?.let { viewModel.switchMode(it) }
            return true
        }
        val action = when (item?.itemId) {
            R.id.note_view_send -> "click_publish"
            R.id.note_view_share -> "click_share_note_publicly"
            R.id.note_view_work_chat -> "click_share_note"
            else -> null
        }
        action?.let {
            MindMapAnalytics.trackFragmentEvent(this, it) {
                // The page label follows the current mode; it is empty if the mode is unset.
                page = when (viewModel.modeLiveData.value) {
                    MindMapMode.OUTLINE -> "mindmap_outline"
                    MindMapMode.MINDMAP -> "mindmap_editor"
                    else -> ""
                }
            }
        }
        return super.onMenuItemSelected(item)
    }

    override fun handleSave2() {
        super.handleSave2()
        MindMapAnalytics.trackFragmentEvent(this, "click_save_button") {}
    }

    override fun exitEditMode() {
        super.exitEditMode()
        // Hides the mind-map bottom toolbar when leaving edit mode; nothing else in this class
        // shows it again.
        var bottomBar = findCachedView(R.id.mindmap_bottom_bar)
        bottomBar?.visibility = View.GONE
    }

    override fun updateMenuItem(menu: Menu, item: MenuItem) {
        super.updateMenuItem(menu, item)
        // Standard note-editing actions are always hidden for mind-map notes.
        when (item.itemId) {
            R.id.promotion_activity,
            R.id.undo_btn,
            R.id.redo_btn,
            R.id.attach_btn,
            R.id.last_attachment_btn,
            R.id.format_btn -> item.isVisible = false
            R.id.export_to_img -> {
                // 1: active account is premium, 2: another account is, 3 and 4: no premium account
                item.isVisible = AppComponents.accountManager().activeAccountOrDefault.run {
                    if (isPremiumOrBusiness) {
                        1
                    } else {
                        if (AppComponents.accountManager().getAllAccounts().any { it.isPremiumOrBusiness })
                            2
                        else {
                            if (AppComponents.accountManager().activeAccountOrDefault.info().isChinaRegion)
                                3
                            else
                                4
                        }
                    }
                } != 4

                // Export is shown by the rule above, but it is clickable only in mindmap mode, not
                // outline mode.
                item.isEnabled = isMindMapMode()
            }
            R.id.mindmap_toggle -> {
                // Same visibility rule as export: the item is hidden only when no account is
                // premium or business and the active account is not in the China region.
                item.isVisible = AppComponents.accountManager().activeAccountOrDefault.run {
                    if (isPremiumOrBusiness) {
                        1
                    } else {
                        if (AppComponents.accountManager().getAllAccounts().any { it.isPremiumOrBusiness })
                            2
                        else {
                            if (AppComponents.accountManager().activeAccountOrDefault.info().isChinaRegion)
                                3
                            else
                                4
                        }
                    }
                } != 4
                item.isEnabled = true
                // Shows the icon of the first mode that differs from the current one, so the
                // button pictures where a tap will switch to.
                val drawableId = viewModel.getModes().filter { viewModel.modeLiveData.value != it }.first().icon
                item.icon = getTintedIcon(this, drawableId)
            }
            R.id.note_view_send -> {
                // Send and share are disabled while `brokerOpened` is true, which matches the gray
                // tint from `getTintedIcon`.
                item.isEnabled = !brokerOpened
                item.isVisible = true
                item.icon = getSendIcon()
            }
            R.id.note_view_share -> {
                item.isEnabled = !brokerOpened
                item.isVisible = true
                item.icon = getTintedIcon(this, R.drawable.redesign_vd_note_share)
            }
        }
    }


    override fun getEditorToolbar(): ContentClass {
        return ContentClass.MIND_MAP
    }

    override fun onRichTextSuccess() {
        super.onRichTextSuccess()
        // On the first success only, the mode-toggle guide is anchored to the toolbar button; its
        // completion callback chains into `showGuide`.
        if (firstResume) {
            val bar = toolbar
            if (bar != null) {
                bar.findViewById<ActionMenuItemView>(R.id.mindmap_toggle)?.let {
                    GuideHelper.showGuide(it, activity, "guide_switch_mode") { showGuide() }
                }
            }
        }
        firstResume = false
        // Runs again on every successful load and when recording starts, so the editor is told the
        // user type after each content load.
        lifecycleScope.launch {
            injectUserType()
        }
        (composer as RichTextComposerCe).webView?.setHorizontalScrollBarEnabled(true)
        if (isNewNote()) refreshLastActivity()
        // Reapplied after each load, so the freshly loaded editor content matches the current
        // theme.
        updateThemeColor()
    }

    /** Chains the next guide: the bottom toolbar's node guide for the mode shown (once each). */
    private fun showGuide() {
        // Returns quietly when the mode menu is not in the view yet. The guide key differs between
        // mindmap and outline mode.
        val bar = findCachedView(R.id.ll_mode_menu) ?: return
        GuideHelper.showGuide(bar, activity, if (isMindMapMode()) "guide_add_node" else "guide_adjust_indent", null)
    }

    fun refreshToolBar() {
        mindMapToolBar.clearLinkEvent()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The node menu's screen position was computed for the old layout, so it is closed on
        // rotation or any other configuration change.
        NodeClickMenu.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the mode and link state survive until the fragment itself is
        // destroyed.
        viewModel = ViewModelProvider(this).get(MindMapViewModel::class.java)
    }

    override fun onRecordingStarted() {
        lifecycleScope.launch {
            injectUserType()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy; clearing the cache forces fresh
        // lookups after the view is recreated.
        viewCache?.clear()
    }

    override fun getLayoutResId() = R.layout.layout_mind_map

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateThemeColor()

        // The `!!` assumes the mind-map layout always contains the bottom bar as a `CardView`.
        val bottomBar = (findCachedView(R.id.mindmap_bottom_bar)!! as CardView)
        mindMapToolBar = MindMapToolBar(bottomBar, composer as RichTextComposerCe, this)
        // Registering the toolbar with the fragment lifecycle lets it react to lifecycle changes
        // without being called from here.
        lifecycle.addObserver(mindMapToolBar)

        // Bound to `viewLifecycleOwner` so these observers stop when the view is destroyed, while
        // the view model lives on.
        viewModel.linkEventLiveData.observe(viewLifecycleOwner, Observer {
            mindMapToolBar.updateState(it)
        })

        viewModel.modeLiveData.observe(viewLifecycleOwner, Observer {
            // Invalidating the menu makes `updateMenuItem` run again, which refreshes the toggle
            // icon and whether export is enabled.
            requireActivity().invalidateOptionsMenu()
            mindMapToolBar.setMode(it)
        })


        // A new note starts from `defaultMindMapJson()`. Its analytics label defaults to
        // `create_list` unless a `from` argument overrides it.
        if (isNewNote()) {
            MindMapAnalytics.trackFragmentEvent(this, "click_new_mindmap") {
                label = "create_list"
                arguments?.getString("from")?.let { label = it }
                page = "mindmap_editor"
            }
            // A new note asks for the account's default mode with a null guid, while an existing
            // note asks with its own guid. Only OUTLINE overrides the view model's current mode.
            if (getMindMapMode(requireContext(), account, null) == MindMapMode2.OUTLINE) {
                viewModel.modeLiveData.value = MindMapMode.OUTLINE
            }
            (composer as RichTextComposerCe).setRichText(defaultMindMapJson(), HashMap(), RichTextOptions.defaultOptions(), this)
        } else {
            getMindMapMode(requireContext(), account, noteGuid).let {
                if (it == MindMapMode2.OUTLINE)
                    viewModel.modeLiveData.value = MindMapMode.OUTLINE
            }
        }

        // Each editor event type gets its own handler, with the subscription tied to this
        // fragment.
        CommonEventHandler.observe(MindMapToolbarStatusEvent::class.java, this).subscribe(MindMapToolbarStatusHandler(this))
        CommonEventHandler.observe(NodeClickEvent::class.java, this).subscribe(NodeClickHandler(this))
        CommonEventHandler.observe(OpenNodeLinkEvent::class.java, this).subscribe(OpenNodeLinkHandler(this))
        CommonEventHandler.observe(MindMapModeChangedEvent::class.java, this).subscribe(MindMapModeChangedHandler(this))
        CommonEventHandler.observe(MindMapPayWallEvent::class.java, this).subscribe(PayWallEventHandler(this))
        // Touches on the view layer go to the node menu's shared touch listener.
        findCachedView(R.id.view_layer)?.setOnTouchListener(NodeMenuTouchListener)

        MindMapAnalytics.trackFragmentEvent(this, "show") {
            page = "mindmap"
        }
    }


    fun isMindMapMode(): Boolean {
        return viewModel.modeLiveData.value == MindMapMode.MINDMAP
    }

    override fun startEditing(runnable: Runnable?, paused: Boolean) {
        super.startEditing(runnable, paused)

    }

    /**
     * Only in edit mode, the JavaScript bridge is marked active and given focus, for example after
     * the fragment becomes visible again.
     */
    fun updateEditorWhenVisible() {
        if (isInEditMode()) {
            (composer as? RichTextComposerCe)?.ceJsBridge?.setActive(true)
            (composer as? RichTextComposerCe)?.ceJsBridge?.focus()
        }
    }

    override fun onStretchScrolled(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onStretchScrolled(scrollX, scrollY, oldScrollX, oldScrollY)
        // Example: `scrollY` 300 and `oldScrollY` 250 move the node menu by 50. Nothing moves when
        // the vertical position is unchanged or no web view exists yet.
        if (scrollY != oldScrollY) {
            val composer = (composer as? RichTextComposerCe)
            if (composer?.webView == null) return
            NodeClickMenu.updateNodeClickMenuWhenScroll(scrollY - oldScrollY)
        }
    }

    /**
     * A null lookup result is stored but still counts as a miss on the next call, so views that
     * are absent are searched again. Before the view exists, the method returns null without
     * caching anything.
     */
    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        val cached = cache[id]
        if (cached != null) return cached
        val view = view ?: return null
        val determined = view.findViewById<View>(id)
        cache[id] = determined
        return determined
    }
}
