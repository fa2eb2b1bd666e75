/*
 * Backs a list of shared notes and notebooks arranged in groups, turning the group list into flat
 * positions and drawing a header, note or notebook row for each. updateGroups replaces the data
 * and sort order, then getView binds rows by view type through Utils lookups on that same list.
 * Clicks leave as Rx streams: the first header feeds headerClicks, and each row both emits into
 * itemClicks and opens its note or notebook through noteOpener. The headerExpanded flag links a
 * header click to the next header bind, so the sort arrow animates once and otherwise snaps into
 * place.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import attachmentgroups.AttachmentItemType
import com.evernote.client.BaseAccount
import com.evernote.messaging.MessageThreadAdapter
import com.evernote.messaging.SharedWithMeItem
import com.evernote.ui.SearchManager2
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.TimeUtils
import app.util2.Utils
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxbinding2.view.RxView
import messages.AttachmentType
import com.obnevio.evertask.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import app.space.LinkUtils
import io.reactivex.Observable as Observable2
import app.rx.UnitMapper
import com.evernote.util.ViewUtils
import sorting.SortOrderBar
import app.broadcast.getThemeColor

class SharedWithMeAdapter(private val context: Context, account: BaseAccount, private val fragment: SharedWithMeFragment, private val searchManager: SearchManager2) : BaseAdapter() {
    private val groups: MutableList<MessageAttachmentGroup>
    private var groupOrder: MessageAttachmentGroupOrder
    private val noteOpener: MessageThreadAdapter.NoteOpener
    /**
     * Set by a click on the first header and cleared by the next header bind, which then animates
     * the arrow instead of setting its rotation directly.
     */
    private var headerExpanded: Boolean = false
    /**
     * Relays never emit terminal events, so disposing a view's subscription never ends the streams
     * returned by the observe methods.
     */
    private val headerClicks: PublishRelay<Unit>
    private val itemClicks: PublishRelay<SharedWithMeItem>

    private class HeaderViewHolder(view: View) {
        val titleView: TextView = view.findViewById(R.id.title)
        val sortOrderView: TextView = view.findViewById(R.id.sort_order)
        val arrowView: View = view.findViewById(R.id.down_arrow)
        val sortOrderBar: SortOrderBar = SortOrderBar(arrowView, sortOrderView)
        // Click subscription from the current bind; disposed before each rebind so a recycled
        // header never feeds headerClicks twice.
        var disposable: Disposable? = null
    }

    private open class ItemViewHolder(view: View) {
        val titleView: TextView = view.findViewById(R.id.title)
        val descriptionView: TextView = view.findViewById(R.id.description)
        val avatarView: AvatarImageView = view.findViewById(R.id.avatar)
        /**
         * Holds both click subscriptions of the current bind; bindBubbleView clears it before
         * adding new ones.
         */
        val disposables: CompositeDisposable = CompositeDisposable()
    }

    private class NotebookViewHolder(view: View) : ItemViewHolder(view) {
        val joinView: TextView = view.findViewById(R.id.join_notebook)
    }

    init {
        this.groups = mutableListOf()
        this.groupOrder = MessageAttachmentGroupOrder.defaultOrder()
        // Handler on the main looper, so anything posted through it runs on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        this.noteOpener = MessageThreadAdapter.NoteOpener(account, fragment, handler, false)
        this.headerClicks = PublishRelay.create()
        this.itemClicks = PublishRelay.create()
    }

    fun observeHeaderClicks(): Observable2<Unit> {
        return headerClicks
    }

    fun observeItemClicks(): Observable2<SharedWithMeItem> {
        return itemClicks
    }

    /**
     * Fills the existing list in place rather than swapping it, then notifies so the list view
     * reads the count and views again.
     */
    fun updateGroups(attachmentGroups: List<MessageAttachmentGroup>, attachmentGroupOrder: MessageAttachmentGroupOrder) {
        groups.clear()
        groups.addAll(attachmentGroups)
        this.groupOrder = attachmentGroupOrder
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // reduce throws on an empty collection, so the empty case returns 0 directly; for groups
        // of sizes 3 and 2 the count is 5.
        return if (groups.isEmpty()) {
            0
        } else {
            groups.map { it.size }.reduce { acc, i -> acc + i }
        }
    }

    override fun getItem(position: Int): Any? {
        // A position that Utils.getItem does not resolve to an item falls back to its group title.
        val itemOrNull = Utils.getItem(groups, position)
        return itemOrNull ?: Utils.getGroupTitle(groups, position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // One view type per AttachmentItemType, matching the ordinal from getItemViewType, so
        // every returned type stays below this count.
        return AttachmentItemType.values().size
    }

    override fun getItemViewType(position: Int): Int {
        return AttachmentItemType.fromViewType(Utils.getViewType(groups, position)).ordinal
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Same lookup as getItemViewType, so a recycled convertView was created for this branch's
        // layout.
        when (AttachmentItemType.fromViewType(Utils.getViewType(groups, position))) {
            AttachmentItemType.HEADER -> run {
                var holder: HeaderViewHolder
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.message_notes_overview_header_item, parent, false)
                    holder = HeaderViewHolder(convertView!!)
                    convertView!!.setTag(R.id.tag_view_holder, holder)
                } else {
                    val tag = convertView!!.getTag(R.id.tag_view_holder)
                    // A reused view without a header holder gets one built and tagged on the spot.
                    holder = tag as? HeaderViewHolder ?: HeaderViewHolder(convertView!!).also { convertView!!.setTag(R.id.tag_view_holder, it) }
                }
                val label = Utils.getGroupTitle(groups, position)!!
                convertView!!.setBackgroundColor(this.context.getThemeColor(R.attr.bgPrimary))
                holder.titleView.text = label.toUpperCase()
                // Drops the click subscription from the previous bind before this position decides
                // whether it needs a new one.
                holder.disposable?.dispose()
                // Only the header at the very first row carries the sort control and reports
                // clicks.
                if (position == 0) {
                    // 0 is View.VISIBLE; the 8 in the other branch is View.GONE.
                    holder.sortOrderBar.setVisibility(0)
                    holder.sortOrderView.text = fragment.getSortOrderTitle(groupOrder.sortField)
                    // Each click sets headerExpanded before reaching headerClicks, so the next
                    // header bind sees the flag and animates.
                    holder.disposable = RxView.clicks(convertView!!).map(UnitMapper)
                            .doOnNext { headerExpanded = true }
                            .subscribe(headerClicks)
                    Utils.setTopMargin(convertView!!, convertView!!.resources.getDimensionPixelOffset(R.dimen.snippet_list_header_top_margin))
                } else {
                    Utils.setTopMargin(convertView!!, convertView!!.resources.getDimensionPixelOffset(R.dimen.snippet_list_header_top_margin_shared_with_me))
                    holder.sortOrderBar.setVisibility(8)
                }
                // Descending order flips the arrow by 180 degrees; ascending keeps it at 0.
                val arrowRotation = if (this.groupOrder.descending) 180f else 0f
                // Animate the arrow only once, right after the header was clicked
                if (headerExpanded) {
                    headerExpanded = false
                    holder.arrowView.animate().rotation(arrowRotation)
                } else {
                    holder.arrowView.rotation = arrowRotation
                }
            }
            AttachmentItemType.NOTE -> {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.shared_with_me_item_note, parent, false)
                }
                val tag = convertView!!.getTag(R.id.tag_view_holder)
                // Safe cast: a view tagged with some other holder type gets a fresh
                // ItemViewHolder.
                var holder = tag as? ItemViewHolder
                if (holder == null) {
                    holder = ItemViewHolder(convertView!!)
                    convertView!!.setTag(R.id.tag_view_holder, holder)
                }
                // Note positions must resolve to an item; a null here throws.
                val item = Utils.getItem(groups, position)!!
                bindBubbleView(convertView!!, holder!!, item)
            }
            AttachmentItemType.NOTEBOOK -> {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.shared_with_me_item_notebook, parent, false)
                }
                val tag = convertView!!.getTag(R.id.tag_view_holder)
                var holder = tag as? NotebookViewHolder
                if (holder == null) {
                    holder = NotebookViewHolder(convertView!!)
                    convertView!!.setTag(R.id.tag_view_holder, holder)
                }
                val shared = Utils.getItem(groups, position)!!
                bindBubbleView(convertView!!, holder!!, shared)
                // -2 is WRAP_CONTENT: the join button shows for notebooks not yet joined and
                // collapses to zero height once joined.
                holder!!.joinView.layoutParams.height = if (!shared.joined) -2 else 0
            }
        }
        return convertView!!
    }

    fun onItemClicked(item: SharedWithMeItem) {
        // Any active search is dismissed before navigating away.
        if (searchManager.isSearchMode) {
            searchManager.dismissSearch()
        }
        // Notebooks open by item and thread id; every other type opens as a note located by guid,
        // shard, note store URL and owner.
        if (item.type == AttachmentType.NOTEBOOK) {
            noteOpener.viewNotebook(item, item.messageThreadId)
        } else {
            noteOpener.viewNote(LinkUtils.NoteLocator(item.guid, item.shardId, item.noteStoreUrl, item.ownerUserId
            ), item.messageThreadId)
        }
    }

    private fun bindBubbleView(view: View, holder: ItemViewHolder, item: SharedWithMeItem) {
        // Removes subscriptions for the view's previous item so a recycled row never reports the
        // old item.
        holder.disposables.clear()
        val itemClickObs = RxView.clicks(view).map(UnitMapper)
                .map { item }
                .share()
        // Subscribed first, so observers of itemClicks receive the item before onItemClicked opens
        // it.
        val itemDisposable = itemClickObs.subscribe(itemClicks)
        holder.disposables.add(itemDisposable)
        val clickDisposable = itemClickObs.subscribe { onItemClicked(it) }
        holder.disposables.add(clickDisposable)

        holder.titleView.text = item.title
        val descriptionView = holder.descriptionView
        val descriptionText: Int
        val date: String
        // Items sent today show a time and older ones an abbreviated date with year, each with the
        // note or notebook wording.
        if (TimeUtils.isToday(item.sentAt)) {
            descriptionText = if (item.type == AttachmentType.NOTEBOOK) R.string.sender_shared_a_notebook_at_time else R.string.sender_shared_a_note_at_time
            date = DateUtils.formatDateTime(context, item.sentAt, DateUtils.FORMAT_SHOW_TIME).toUpperCase()
        } else {
            descriptionText = if (item.type == AttachmentType.NOTEBOOK) R.string.sender_shared_a_notebook_on_date else R.string.sender_shared_a_note_on_date
            date = DateUtils.formatDateTime(context, item.sentAt, DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR).toUpperCase()
        }

        if (TextUtils.isEmpty(item.contactName)) {
            // The fallback is written back onto the item, so later binds of the same item already
            // carry the external label.
            item.contactName = context.resources.getString(R.string.co_space_external)
        }
        descriptionView.text = context.getString(descriptionText, *arrayOf(item.contactName, date))
        // The avatar is rebound on every bind, so a recycled row shows the photo of the current
        // contact.
        holder.avatarView.bindAvatar(item.contactPhotoUrl)
    }

}
