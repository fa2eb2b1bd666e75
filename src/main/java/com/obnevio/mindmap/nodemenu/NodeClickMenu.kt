/*
 * Shows a popup of node commands above a mind map node and keeps it in place while the content
 * scrolls. On the UI thread, showNodeClickMenu requests dismissal of any earlier popup, reads the
 * root view's screen position and calls showNodeClickPopupMenu. That method builds the popup and
 * records it, together with its x and y, in the shared fields. updateNodeClickMenuWhenScroll moves
 * the recorded popup by a scroll offset, and DismissNodeMenuTask clears all three fields through
 * the clear setters.
 */
package com.obnevio.mindmap.nodemenu

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.children
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.evertask.R
import com.obnevio.mindmap.logMindMap
import app.broadcast.dpToPx
import logging.Logger2
import org.jetbrains.anko.runOnUiThread
import uithread.UiThreadRunner
import kotlin.math.roundToInt

object NodeClickMenu {
    /**
     * Popup last shown by this object, with its screen position below; these are null before the
     * first show or after DismissNodeMenuTask has cleared them.
     */
    private var popupWindow: PopupWindow? = null
    private var menuX: Int? = null
    private var menuY: Int? = null

    internal fun getPopupWindow() = popupWindow

    internal fun clearPopupWindow(window: PopupWindow?) {
        popupWindow = window
    }

    internal fun clearMenuX(x: Int?) {
        menuX = x
    }

    internal fun clearMenuY(y: Int?) {
        menuY = y
    }

    private fun showNodeClickPopupMenu(
            rootView: View,
            editor: RichTextComposerCe,
            contentMaxX: Double,
            contentRootX: Int,
            top: Double,
            contentRootY: Int,
            nodeWidth: Double,
            pasteContent: Boolean?
    ) {
        val clickMenuView = LayoutInflater.from(rootView.context).inflate(R.layout.menu_mind_map_node_click, null)
        val cutMenu = clickMenuView.findViewById<View>(R.id.tv_cut)
        // Cut is offered only when pasteContent is true; null or false hides it.
        cutMenu.visibility = if (pasteContent == true) View.VISIBLE else View.GONE

        // Measuring with unspecified specs gives the menu's natural size, which the position maths
        // below needs before the menu is attached.
        clickMenuView.measure(0, 0)
        // Centre the menu over the node and place it 5dp above it, never past the root view's top-left
        val x = nodeWidth / 2 + (contentMaxX - clickMenuView.measuredWidth / 2)
        // Example: nodeWidth 100, contentMaxX 50 and menu width 120 give x = 50 + (50 - 60) = 40,
        // and with the root view at screen x 10, showingX is 50.
        val showingX = ((if (x < 0) 0.0 else x) + contentRootX).roundToInt()

        // Example: top 200, 5dp converting to 10px and menu height 80 give y = 110. A node near
        // the top that makes y negative pins the menu to the root view's top edge.
        val y = top - (rootView.context.dpToPx(5) + clickMenuView.measuredHeight)
        val showingY = ((if (y < 0) 0.0 else y) + contentRootY).roundToInt()

        // Only direct TextView children of a LinearLayout root get the click listener; nested
        // items would get none.
        if (clickMenuView is LinearLayout) {
            (clickMenuView as ViewGroup).children.filter {
                it is TextView
            }.forEach {
                (it as TextView).setOnClickListener(NodeMenuItemClickListener(editor))
            }
        }
        val msg = "showNodeClickPopupMenu: x-${rootView.x} ;y-${rootView.y}; showingX-$showingX;showingY-$showingY"
        if (!Evernote.isReleaseBuild()) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "[SCAN_PEN] - mind map log :$msg")
            }
        }
        // The new window replaces the stored one, and menuX and menuY are recorded so that
        // scrolling can move it later.
        popupWindow = PopupWindow(clickMenuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        menuX = showingX
        menuY = showingY
        popupWindow?.showAtLocation(rootView, Gravity.NO_GRAVITY, showingX, showingY)
    }

    fun showNodeClickMenu(
            rootView: View,
            editor: RichTextComposerCe,
            nodeX: Double,
            nodeY: Double,
            nodeWidth: Double,
            canCut: Boolean?,
            onDismissListener: PopupWindow.OnDismissListener
    ) {
        rootView.context?.runOnUiThread {
            runCatching {
                dismiss()
                // Screen coordinates of the root view, with x at index 0 and y at index 1; the
                // node coordinates are offset by them.
                IntArray(2).apply {
                    rootView.getLocationOnScreen(this)
                }.let {
                    showNodeClickPopupMenu(
                            rootView = rootView,
                            editor = editor,
                            contentMaxX = nodeX,
                            contentRootX = it[0],
                            top = nodeY,
                            contentRootY = it[1],
                            nodeWidth = nodeWidth,
                            pasteContent = canCut
                    )
                }
                // The listener is attached after showing, to whichever window is stored at that
                // moment.
                getPopupWindow()?.setOnDismissListener(onDismissListener)
            }.onFailure {
                if (!Evernote.isReleaseBuild()) {
                    if (Logger2.isLoggable(5, null)) {
                        Logger2.log(5, null, it, "mind map log :showNodeClickMenu error")
                    }
                }
            }
        }
    }

    fun dismiss() {
        UiThreadRunner.runOnUiThread(DismissNodeMenuTask)
    }

    /**
     * Shifts the popup up by offsetY and stores the new y, so calls accumulate: starting from y
     * 300, offsets 20 and then 30 leave it at 250. Nothing happens when no popup is showing or a
     * stored position is null.
     */
    fun updateNodeClickMenuWhenScroll(offsetY: Int) {
        logMindMap("updateNodeClickMenuWhenScroll :  isShowing:${popupWindow?.isShowing} offsetY-$offsetY")
        popupWindow?.takeIf {
            it.isShowing
        }?.apply {
            menuX?.let { menuX ->
                menuY?.let { menuY ->
                    logMindMap("updateNodeClickMenuWhenScroll :  x-$menuX y-$menuY offsetY-$offsetY")
                    update(menuX, menuY - offsetY, width, height)
                    this@NodeClickMenu.menuY = menuY - offsetY
                }
            }
        }
    }
}
