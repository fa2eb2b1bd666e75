/*
 * Keeps the one link menu dialog for the mind map and opens, edits or removes a node's link from
 * it. ShowLinkMenuTask stores a new LinkClickMenuDialog through setCurrentLinkMenu. The dialog's
 * buttons call openLink, post ShowInsertLinkDialogTask or send the unlink command, and every click
 * ends in closeLinkMenu, which posts LinkMenuDismisser to the UI thread to dismiss and forget the
 * dialog. openLink chooses the destination from the URL: EverHub note pages go to
 * EverHubNoteDetailWebActivity and anything else goes to the editor's openUri.
 */
package com.obnevio.mindmap.link

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.evertask.R
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.analytics.MindMapAnalytics
import app.composer.ComposerUtils
import logging.Logger2
import uithread.UiThreadRunner

object LinkMenuHelper {
    /**
     * The menu currently tracked, or null; LinkMenuDismisser resets it after dismissing or on
     * failure.
     */
    private var currentLinkMenu: LinkClickMenuDialog? = null

    internal fun getCurrentLinkMenu() = currentLinkMenu

    fun closeLinkMenu() {
        // Dismissal is posted rather than done inline, so the dialog stays up until the UI thread
        // runs LinkMenuDismisser.
        UiThreadRunner.runOnUiThread(LinkMenuDismisser)
    }

    /**
     * True only for an http or https URL that contains the EverHub note path; a URL without a
     * scheme is false here, which is why openLink adds the scheme first.
     */
    private fun isEverhubNoteUrl(url: String?) = isHttpUrl(url) && url?.contains("notes.example/everhub/note/") ?: false

    fun isNoteLink(linkEvent: OpenNodeLinkEvent) = linkEvent.type == "note"

    fun openLink(fragment: MindMapFragment?, linkEvent: OpenNodeLinkEvent?, editor: RichTextComposerCe?) {
        runCatching {
            fragment?.requireActivity()?.runOnUiThread {
                linkEvent?.let {
                    // Web links without a scheme are opened as http links
                    val url = if (isNoteLink(it) || isHttpUrl(it.url)) {
                        "${it.url}"
                    } else {
                        "http://${it.url}"
                    }

                    // EverHub note pages open in the web activity with data type 1. All other URLs
                    // go to the editor with the scheme lower-cased by normalizeScheme, and nothing
                    // opens if editor is null.
                    if (isEverhubNoteUrl(url)) {
                        val context = fragment.requireContext()
                        Intent(context, EverHubNoteDetailWebActivity::class.java).run {
                            putExtra("extra_data_type", 1)
                            putExtra("extra_url", url)
                            context.startActivity(this)
                        }
                    } else {
                        editor?.openUri(Uri.parse(url).normalizeScheme(), false)
                    }

                    // Tracked after either branch, even when editor was null and nothing was
                    // opened.
                    MindMapAnalytics.trackQuickLookLink(fragment.isMindMapMode(), isNoteLink(it), MindMapFragment.getNoteId(fragment))
                }
            }
        }.onFailure {
            if (!Evernote.isReleaseBuild()) {
                if (Logger2.isLoggable(5, null)) {
                    Logger2.log(5, null, it, "mind map log :openLink error")
                }
            }
        }
    }

    /**
     * Full-width bottom dialog offering preview, edit, delete and cancel for one link.
     * setLinkEvent should be called before a button is pressed, otherwise openLink and the edit
     * task receive a null event.
     */
    internal class LinkClickMenuDialog(
            private val fragment: MindMapFragment,
            private val editor: RichTextComposerCe?
    ) : Dialog(fragment.requireContext(), R.style.SuperNoteFontStyleBottomDialog), View.OnClickListener {
        private var linkEvent: OpenNodeLinkEvent? = null
        fun setLinkEvent(linkEvent: OpenNodeLinkEvent?) {
            this.linkEvent = linkEvent
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_mind_map_link_click_menu)
            window?.apply {
                setGravity(Gravity.BOTTOM);
                setWindowAnimations(R.style.BottomDialog_Animation);
                setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                // The window fills the screen with a half-transparent background, so the dialog
                // itself covers everything outside the menu content.
                attributes = attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
            }
            findViewById<TextView>(R.id.tv_quick_preview).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_edit_link).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_delete_link).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        }

        /**
         * Cancel and any unmatched view have no branch of their own; every click falls through to
         * closeLinkMenu.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_quick_preview -> openLink(fragment, linkEvent, editor)
                R.id.tv_edit_link -> {
                    ShowInsertLinkDialogTask(
                            fragment,
                            editor,
                            linkEvent,
                            null
                    ).run {
                        fragment?.requireActivity()?.runOnUiThread(this)
                    }
                }
                R.id.tv_delete_link -> {
                    editor?.apply {
                        // Unlinking is sent to the editor as a command, and the toolbar is
                        // refreshed even when editor is null.
                        ComposerUtils.createCommand(this, CeJavascriptCommand.CeCommand.MIND_MAP_UNLINK, null)
                    }
                    fragment.refreshToolBar()
                }
            }
            closeLinkMenu()
        }
    }

    private fun isHttpUrl(url: String?) = url?.run {
        startsWith("https://") || startsWith("http://")
    } ?: false

    internal fun setCurrentLinkMenu(linkMenu: LinkClickMenuDialog?) {
        currentLinkMenu = linkMenu
    }
}
