/*
 * Drives the mind-map editing toolbar. Each button sends a command to the composer's editor
 * bridge, and editor state passed to updateState enables or dims the buttons and shows or hides
 * the whole bar. viewMap ties each state key to its view, so updateState walks it once: image
 * buttons read their key as an enable flag, and the root view reads its key as a hidden flag.
 * setMode picks the button pair for the mode and hides the bar until the next updateState. The
 * link button opens the insert-link dialog with the last stored link event, and the dialog's
 * callback replaces that event.
 */
package com.obnevio.mindmap.toolbar

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleObserver
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CommandBuilder
import com.obnevio.evertask.R
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.link.ShowInsertLinkDialogTask
import com.obnevio.mindmap.nodemenu.NodeClickMenu
import guide.GuideHelper
import org.jetbrains.anko.sdk27.coroutines.onClick

class MindMapToolBar(
    private val rootView: View,
    private val composer: RichTextComposerCe,
    private val fragment: MindMapFragment
) : LifecycleObserver {

    /**
     * Keys match those in the state map given to updateState. The root view is put here so the
     * same loop also sets the bar's own visibility.
     */
    private val viewMap = hashMapOf<String, View>("hidden" to rootView)

    /**
     * Set by updateState, replaced by the link dialog's callback and reset by clearLinkEvent. It
     * is passed to the dialog even when null.
     */
    private var linkEvent: OpenNodeLinkEvent? = null

    private var mode: MindMapMode = MindMapMode.MINDMAP

    init {
        viewMap["canIncreaseIndent"] =
            findView(R.id.increase_indent).bindCommand(CeCommand.MIND_MAP_INCREASEINDENT)
        viewMap["canDecreaseIndent"] =
            findView(R.id.decrease_indent).bindCommand(CeCommand.MIND_MAP_DESCREASEINDENT)
        viewMap["canAddSibling"] =
            findView(R.id.sibling).bindCommand(CeCommand.MIND_MAP_ADD_SIBLING)
        viewMap["canAddChild"] =
            findView(R.id.child).bindCommand(CeCommand.MIND_MAP_ADD_CHILD)
        // The link button gets no editor command. Its click is handled by ToolBarClickListener so
        // that it opens a dialog instead.
        viewMap["canEditLink"] = findView(R.id.link)
        viewMap["undo"] = findView(R.id.undo).bindCommand(CeCommand.MIND_MAP_UNDO)
        viewMap["redo"] = findView(R.id.redo).bindCommand(CeCommand.MIND_MAP_REDO)
        viewMap["canDeleteNode"] = findView(R.id.delete).bindCommand(CeCommand.MIND_MAP_DELETE_NODE)
        findView(R.id.link).setOnClickListener(ToolBarClickListener())
    }

    /**
     * Returns the same view so init can store it in viewMap in one expression. Each click first
     * closes any open node menu, then runs the command.
     */
    private fun View.bindCommand(cmd: CeCommand) = apply {
        onClick {
            NodeClickMenu.dismiss()
            composer.editorBridge?.execute(CommandBuilder(cmd), true, null)
        }
    }

    private fun findView(@IdRes id: Int): View = rootView.findViewById(id)

    fun clearLinkEvent() {
        linkEvent = null
    }

    /**
     * Outline mode shows only the indent buttons and mind-map mode shows only the sibling and
     * child buttons. Any other mode hides all four.
     */
    fun setMode(m: MindMapMode) {
        mode = m
        arrayOf(
            findView(R.id.decrease_indent) as AppCompatImageView,
            findView(R.id.increase_indent) as AppCompatImageView
        ).forEach {
            it.visibility = if (m == MindMapMode.OUTLINE) View.VISIBLE else View.GONE
        }
        arrayOf(
            findView(R.id.sibling) as AppCompatImageView,
            findView(R.id.child) as AppCompatImageView
        ).forEach {
            it.visibility = if (m == MindMapMode.MINDMAP) View.VISIBLE else View.GONE
        }
        // The bar stays hidden after a mode switch until updateState finds the hidden flag unset.
        rootView.visibility = View.GONE
    }

    fun updateState(state: Pair<OpenNodeLinkEvent?, Map<String, Boolean>?>) {
        linkEvent = state.first
        viewMap.forEach { (key, value) ->
            if (value is AppCompatImageView) {
                // A missing key or a null map counts as false. For example, a map holding only
                // canAddChild=true leaves the child button enabled at alpha 1.0, while every other
                // button is disabled and dimmed to 0.3.
                val can = state.second?.get(key) ?: false
                value.alpha = if (can) 1.0f else 0.3F
                value.isEnabled = can
            } else {
                // The root view is stored under "hidden" and is shown unless that flag is set
                val hidden = state.second?.get(key) ?: false
                value.visibility = if (hidden) View.GONE else View.VISIBLE
                if (value.visibility == View.VISIBLE) {
                    // Without an Activity context no guide can be shown, so this entry stops here
                    // once its visibility is set.
                    val activity = rootView.context as? Activity ?: return@forEach
                    GuideHelper.showGuide(
                        activity.findViewById<LinearLayout>(R.id.ll_mode_menu),
                        activity,
                        if (mode == MindMapMode.MINDMAP)
                            "guide_add_node"
                        else
                            "guide_adjust_indent",
                        null
                    )
                }
            }
        }
    }

    private inner class ToolBarClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            NodeClickMenu.dismiss()
            // The dialog starts from the stored link event and writes its result back, so the next
            // click sees it.
            ShowInsertLinkDialogTask(fragment, composer, linkEvent) {
                linkEvent = it
            }.also {
                fragment?.requireActivity()
                    ?.runOnUiThread(it)
            }
        }
    }
}
