/*
 * Keeps one shared insert-link dialog in which the user types a URL or search text and then picks
 * the typed link or a note from the search results. Each text change goes to SearchTextConsumer,
 * which asks the presenter to search, and to ButtonVisibilityConsumer, which toggles the buttons.
 * The presenter reports back through updateSearchResult and fills the list that the adapter shows.
 * Every pick ends in notifySelection, which sends a create-link command to the composer, calls the
 * callback, hides the keyboard and posts DismissDialogTask.
 */
package com.obnevio.mindmap.link

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.publicinterface.ProviderContract
import com.evernote.task.model.KeyValue
import com.evernote.util.AppComponents
import com.evernote.util.JsonBuilder
import com.evernote.util.KeyboardUtils
import com.obnevio.evertask.R
import com.obnevio.mindmap.analytics.MindMapAnalytics
import me.drakeet.multitype.MultiTypeAdapter
import app.space.LinkUtils
import com.jakewharton.rxbinding2.widget.RxTextView
import notesearch.NoteSearchView
import app.composer.ComposerUtils
import uithread.UiThreadRunner

object InsertLinkDialogManager {
    /**
     * Holds the single current dialog; ShowInsertLinkDialogTask sets it and DismissDialogTask
     * clears it.
     */
    internal var dialog: InsertLinkDialogManager.InsertLinkDialog? = null

    internal class InsertLinkDialog(
        context: Context,
        private val composer: RichTextComposerCe?,
        private val isNewNote: Boolean,
        private val noteGuid: String
    ) : Dialog(context, R.style.SuperNoteFontStyleBottomDialog),
        NoteSearchView,
        View.OnClickListener {
        /**
         * The presenter is built with this dialog as its view, and onCreate hands its item list to
         * the adapter.
         */
        val presenter = TaskNoteSearchPresenter(this)
        private val adapter by lazy { MultiTypeAdapter() }
        private var emptyView: ViewGroup? = null
        /**
         * onCreate reads this only once, to prefill the search field.
         */
        private var linkEvent: OpenNodeLinkEvent? = null
        private var selectionCallback: ((OpenNodeLinkEvent) -> Unit)? = null

        private fun setEmptyText(viewId: Int, textId: Int) {
            emptyView?.findViewById<TextView>(viewId)?.setText(textId)
        }

        private fun setEmptyViewVisible(viewId: Int, visible: Boolean) {
            emptyView?.findViewById<View>(viewId)?.isVisible = visible
        }

        /**
         * Call this before show, because onCreate runs on the first show and reads the event only
         * then.
         */
        fun setEventAndCallback(event: OpenNodeLinkEvent?, callback: ((OpenNodeLinkEvent) -> Unit)?) {
            this.linkEvent = event
            this.selectionCallback = callback
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_insert_link_or_note)
            // A note event shows its title, or its url when the title is null; any other type
            // shows its url. For example, type "note" with title null and url "x" gives "x", and
            // no event gives an empty field.
            val content = if (linkEvent?.type == "note") {
                linkEvent?.title ?: linkEvent?.url ?: ""
            } else {
                linkEvent?.url ?: ""
            }
            findViewById<EditText>(R.id.et_search_content)?.apply {
                setText(content)
                // Puts the cursor after the prefilled text.
                setSelection(content.length)
            }
            window?.run {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation)
                setBackgroundDrawableResource(android.R.color.transparent)
                attributes = attributes?.also {
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    it.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
            // RxTextView emits the current text on subscribe, so the prefilled content starts a
            // search at once.
            RxTextView.textChanges(findViewById<EditText>(R.id.et_search_content))
                .subscribe(SearchTextConsumer(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            // This also emits on subscribe, so the buttons match the prefilled text from the
            // start.
            RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.et_search_content))
                .subscribe(ButtonVisibilityConsumer(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            findViewById<ImageView>(R.id.iv_clear)?.setOnClickListener(this)
            findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)
            findViewById<TextView>(R.id.tv_insert).setOnClickListener(this)
            adapter.let {
                // There are two row types: SearchTitle headers and KeyValue note rows. A note row
                // click builds a note link from the key for the active account and inserts it with
                // the value as the title.
                it.register(SearchTitle::class.java, InsertNoteSearchTitleBinder())
                it.register(KeyValue::class.java, InsertNoteSearchItemBinder { item ->
                    MindMapAnalytics.trackSelectLink(isNewNote, true, noteGuid)
                    with(AppComponents.accountManager()) {
                        val link: String = LinkUtils.getNoteLink(activeAccountOrDefault, item.key, "").toString()
                        notifySelection("note", link, item.value)
                    }
                })
            }
            // The adapter shares the presenter's list, so updateSearchResult only has to notify it
            // of changes.
            adapter.items = presenter.adapter
            findViewById<RecyclerView>(R.id.rv_notes)?.run {
                layoutManager = LinearLayoutManager(context)
                adapter = this@InsertLinkDialog.adapter
            }
        }

        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.iv_clear -> {
                    // Clearing the text fires both consumers again, which hides clear and insert
                    // and starts a search with empty text.
                    findViewById<EditText>(R.id.et_search_content)?.setText("")
                }
                R.id.iv_close -> {
                    KeyboardUtils.hideKeyboardForView(context, findViewById<EditText>(R.id.et_search_content))
                    // The dismiss is posted to the UI thread, not run inline.
                    UiThreadRunner.post(DismissDialogTask)
                }
                R.id.tv_insert -> {
                    MindMapAnalytics.trackSelectLink(isNewNote, false, noteGuid)
                    // The trimmed text is sent as "note" when isNoteUrl accepts it and as "link"
                    // otherwise, with no title.
                    val link = findViewById<EditText>(R.id.et_search_content)?.text?.toString()?.trim()
                    if (link != null) {
                        notifySelection(if (isNoteUrl(link)) "note" else "link", link)
                    }
                }
            }
        }

        override fun updateSearchResult(isNotEmpty: Boolean, showEmpty: Boolean, isRecent: Boolean) {
            // The list is shown and refreshed only when there are results.
            findViewById<RecyclerView>(R.id.rv_notes).visibility = if (isNotEmpty) {
                adapter.notifyDataSetChanged()
                View.VISIBLE
            } else {
                View.GONE
            }
            // isRecent picks the recent-notes wording with an image; otherwise the search wording
            // with the icon and help text is shown.
            if (showEmpty) {
                if (emptyView == null) {
                    // A ViewStub can be inflated only once, so its result is cached in emptyView
                    // for later calls.
                    emptyView = findViewById<ViewStub>(R.id.vs_empty_view).inflate() as? ViewGroup
                }
                if (isRecent) {
                    setEmptyText(R.id.empty_list_title, R.string.recently_note_empty)
                    setEmptyViewVisible(R.id.empty_list_icon, false)
                    setEmptyViewVisible(R.id.empty_list_image_view, true)
                    emptyView?.findViewById<ImageView>(R.id.empty_list_image_view)?.setImageResource(R.drawable.redesign_shortcut_empty)
                    setEmptyViewVisible(R.id.empty_list_text, false)
                } else {
                    setEmptyText(R.id.empty_list_icon, R.string.puck_search)
                    setEmptyText(R.id.empty_list_title, R.string.help_no_notes_search_title)
                    setEmptyText(R.id.empty_list_text, R.string.help_no_notes_search_text)
                    setEmptyViewVisible(R.id.empty_list_icon, true)
                    setEmptyViewVisible(R.id.empty_list_image_view, false)
                    setEmptyViewVisible(R.id.empty_list_text, true)
                }
                emptyView?.visibility = View.VISIBLE
            } else {
                emptyView?.visibility = View.GONE
            }
        }

        private fun notifySelection(type: String, link: String, title: String? = null) {
            JsonBuilder.create().let {
                it.put("type", type)
                it.put("url", link)
                title?.let { value -> it.put("title", value) }
                composer?.run {
                    ComposerUtils.createCommand(composer, CeJavascriptCommand.CeCommand.CREATE_LINK, it.json.toString())
                }
            }

            selectionCallback?.let { it(OpenNodeLinkEvent(type, title, link)) }
            KeyboardUtils.hideKeyboardForView(context, findViewById<EditText>(R.id.et_search_content))

            UiThreadRunner.post(DismissDialogTask)
        }

        // A note link uses one of the app's schemes and has more than three path segments starting with "view".
        fun isNoteUrl(link: String): Boolean {
            var isNoteUrl = false
            // Normalizing lowercases the scheme before the prefix check, and "view" is compared
            // ignoring case. A link whose path is view/a/b/c has four segments and passes;
            // view/a/b fails.
            Uri.parse(link).normalizeScheme().run {
                if (toString().startsWith(ProviderContract.EVERTASK_SCHEME_URI.toString())
                    || toString().startsWith(ProviderContract.EVERNOTE_SCHEME_URI.toString())
                ) {
                    pathSegments.let { seg ->
                        if (seg.size > 3 && seg[0].equals("view", true)) {
                            isNoteUrl = true
                        }
                    }
                }
            }
            return isNoteUrl
        }
    }
}
