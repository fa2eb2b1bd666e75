/*
 * Turns a tap on a node menu item into an editor command, then records analytics and closes the
 * menu.
 */
package com.obnevio.mindmap.nodemenu

import analytics.NodeMenuAnalytics
import android.view.View
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand
import com.obnevio.evertask.R
import app.composer.ComposerUtils
import logging.Logger2

internal class NodeMenuItemClickListener(private val editor: RichTextComposerCe) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any id other than copy, cut or paste, including views with no matching id, maps to the
        // edit command.
        val command = when (v.id) {
            R.id.tv_copy -> {
                CeCommand.MIND_MAP_COPY_NODE
            }
            R.id.tv_cut -> {
                CeCommand.MIND_MAP_CUT_NODE
            }
            R.id.tv_paste -> {
                CeCommand.MIND_MAP_PASTE_NODE
            }
            else -> {
                CeCommand.MIND_MAP_EDIT_NODE
            }
        }
        val msg = "showNodeClickPopupMenu click $command"
        if (!Evernote.isReleaseBuild()) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "[SCAN_PEN] - mind map log :$msg")
            }
        }
        // The command goes to the editor before the menu is dismissed, and NodeClickMenu.dismiss
        // only posts the dismissal to the UI thread.
        ComposerUtils.createCommand(editor, command, null)
        NodeMenuAnalytics.trackNodeMenuItemClickEvent()
        NodeClickMenu.dismiss()
    }
}
