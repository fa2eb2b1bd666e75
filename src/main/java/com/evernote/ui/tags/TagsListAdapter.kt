/*
 * Binds a TagCursor to list rows for a tags screen, with optional section headers drawn above some
 * rows. getView moves the cursor to a position and sometimes to its neighbours to decide whether a
 * header is needed. It then reuses or inflates a row whose TagViewHolder kind and layout match,
 * moves the cursor back, and copies the cursor's fields into the holder and the row's views. The
 * holder is kept in the view's tag, and the shared click listeners read it back and forward it to
 * the TagsListFragment. swapCursor replaces and closes the cursor under a lock and asks the list
 * to rebuild its rows.
 */
package com.evernote.ui.tags

import android.app.Activity
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.room.types.ItemType
import com.evernote.client.BaseAccount
import com.evernote.ui.helper.TagNoteCountList
import com.evernote.util.AppComponents
import com.evernote.util.DisplayUtil
import com.evernote.util.SystemServices
import com.evernote.util.ViewUtils
import com.obnevio.evertask.R
import java.util.Locale
import services.ServiceLocator
import logging.Logger2
import app.tags.TagCursor
import theme.ThemeUtils

/**
 * The cursor may be null, in which case the list shows no rows; viewMode and useHeaders pick which
 * header logic and layouts getView uses until swapCursor or setUseHeaders change them.
 */
open class TagsListAdapter(
    private val activity: Activity,
    account: BaseAccount,
    @JvmField val fragment: TagsListFragment,
    private var cursor: TagCursor?,
    viewMode: Int,
    useHeaders: Boolean
) : BaseAdapter() {
    /**
     * Only swapCursor takes this lock; getCount, getItem and getView read the cursor field without
     * it.
     */
    private val lock = Any()
    private val inflater: LayoutInflater
    /**
     * Value 3 selects the tag_list_tag_item layouts, which carry child_tag_layout and a plural
     * note count; other values use the v6 layouts.
     */
    private var viewMode: Int = 0
    private var viewTypeCount: Int = 0
    /**
     * Set once in init from the account info; when headers are on, it selects between plain rows
     * and rows split into personal and business sections.
     */
    private var hasBusinessAccount: Boolean
    /**
     * Used as the header text for business sections; when it is null the header shows "Unknown".
     */
    private var businessName: String? = null
    private var useHeaders: Boolean = useHeaders
    private val pluralFormatter: PluralFormatter

    /**
     * Per-row state kept in the row view's tag; viewType 1 marks a plain row and 2 a row inflated
     * with a header, which getView checks before reusing a view.
     */
    class TagViewHolder {
        @JvmField var viewType = 0
        @JvmField var position = 0
        @JvmField var tagName: String? = null
        @JvmField var tagGuid: String? = null
        @JvmField var parentTagGuid: String? = null
        @JvmField var noteCount = 0
        @JvmField var notebookGuid: String? = null
        @JvmField var isPersonal = false
        @JvmField var isShared = false
        @JvmField var isBusiness = false

        /**
         * viewType is left untouched, so a recycled row keeps the layout kind it was inflated
         * with; getView fills the other fields again right after.
         */
        fun reset() {
            position = 0
            tagName = null
            tagGuid = null
            parentTagGuid = null
            noteCount = 0
            notebookGuid = null
            isPersonal = false
            isShared = false
            isBusiness = false
        }

        /**
         * Copies every field into a new holder, so a caller can keep a snapshot that does not
         * change when getView rewrites this holder for a reused row.
         */
        fun clone(): TagViewHolder {
            val viewHolder = TagViewHolder()
            viewHolder.viewType = viewType
            viewHolder.tagName = tagName
            viewHolder.tagGuid = tagGuid
            viewHolder.parentTagGuid = parentTagGuid
            viewHolder.noteCount = noteCount
            viewHolder.notebookGuid = notebookGuid
            viewHolder.isPersonal = isPersonal
            viewHolder.isShared = isShared
            viewHolder.isBusiness = isBusiness
            viewHolder.position = position
            return viewHolder
        }

        /**
         * Writes all fields under the companion keys and returns the same bundle; fromBundle reads
         * them back under the same keys.
         */
        fun saveToBundle(bundle: Bundle): Bundle {
            bundle.putInt(KEY_TAG_ITEM_INFO_VIEW_TYPE, viewType)
            bundle.putString(KEY_TAG_ITEM_INFO_TAG_NAME, tagName)
            bundle.putString(KEY_TAG_ITEM_INFO_TAG_GUID, tagGuid)
            bundle.putString(KEY_TAG_ITEM_INFO_PARENT_TAG_GUID, parentTagGuid)
            bundle.putInt(KEY_TAG_ITEM_INFO_TAG_NOTE_COUNT, noteCount)
            bundle.putString(KEY_TAG_ITEM_INFO_NOTEBOOK_GUID, notebookGuid)
            bundle.putBoolean(KEY_TAG_ITEM_INFO_IS_PERSONAL, isPersonal)
            bundle.putBoolean(KEY_TAG_ITEM_INFO_IS_SHARED, isShared)
            bundle.putBoolean(KEY_TAG_ITEM_INFO_IS_BUSINESS, isBusiness)
            bundle.putInt(KEY_TAG_ITEM_INFO_POS, position)
            return bundle
        }

        companion object {
            private const val KEY_TAG_ITEM_INFO_VIEW_TYPE = "TAG_ITEM_INFO_VIEW_TYPE"
            private const val KEY_TAG_ITEM_INFO_TAG_NAME = "TAG_ITEM_INFO_TAG_NAME"
            private const val KEY_TAG_ITEM_INFO_TAG_GUID = "TAG_ITEM_INFO_TAG_GUID"
            private const val KEY_TAG_ITEM_INFO_PARENT_TAG_GUID =
                "TAG_ITEM_INFO_PARENT_TAG_GUID"
            private const val KEY_TAG_ITEM_INFO_TAG_NOTE_COUNT =
                "TAG_ITEM_INFO_TAG_NOTE_COUNT"
            private const val KEY_TAG_ITEM_INFO_NOTEBOOK_GUID =
                "TAG_ITEM_INFO_NOTEBOOK_GUID"
            private const val KEY_TAG_ITEM_INFO_IS_PERSONAL = "TAG_ITEM_INFO_IS_PERSONAL"
            private const val KEY_TAG_ITEM_INFO_IS_SHARED = "TAG_ITEM_INFO_IS_SHARED"
            private const val KEY_TAG_ITEM_INFO_IS_BUSINESS = "TAG_ITEM_INFO_IS_BUSINESS"
            private const val KEY_TAG_ITEM_INFO_POS = "TAG_ITEM_INFO_POS"

            @JvmStatic
            fun fromBundle(bundle: Bundle): TagViewHolder? {
                // getInt falls back to 0 when the key is absent, and getView only ever creates
                // holders of kind 1 or 2, so 0 means nothing was saved; an empty Bundle gives
                // null.
                val viewType =
                    bundle.getInt(KEY_TAG_ITEM_INFO_VIEW_TYPE, 0)
                if (viewType == 0) {
                    return null
                }
                val viewHolder = TagViewHolder()
                viewHolder.viewType = viewType
                viewHolder.tagName = bundle.getString(KEY_TAG_ITEM_INFO_TAG_NAME)
                viewHolder.tagGuid = bundle.getString(KEY_TAG_ITEM_INFO_TAG_GUID)
                viewHolder.parentTagGuid =
                    bundle.getString(KEY_TAG_ITEM_INFO_PARENT_TAG_GUID)
                // Missing keys read back as 0, false or null here, the Bundle defaults.
                viewHolder.noteCount = bundle.getInt(KEY_TAG_ITEM_INFO_TAG_NOTE_COUNT)
                viewHolder.notebookGuid = bundle.getString(KEY_TAG_ITEM_INFO_NOTEBOOK_GUID)
                viewHolder.isPersonal = bundle.getBoolean(KEY_TAG_ITEM_INFO_IS_PERSONAL)
                viewHolder.isShared = bundle.getBoolean(KEY_TAG_ITEM_INFO_IS_SHARED)
                viewHolder.isBusiness = bundle.getBoolean(KEY_TAG_ITEM_INFO_IS_BUSINESS)
                viewHolder.position = bundle.getInt(KEY_TAG_ITEM_INFO_POS)
                return viewHolder
            }
        }
    }

    /**
     * Runs after the property initialisers, so the lock and the listener properties declared above
     * and below already exist when this block assigns the rest.
     */
    init {
        pluralFormatter = ServiceLocator
            .getComponent(
                Evernote.getAppContext(),
                PluralFormatterProvider::class.java
            )
            .getFormatter()
        // A business user has a business account; only then is the business
        // name read.
        val info = account.info
        // hasBusinessAccount must be assigned before updateViewType runs, because that method
        // reads it.
        if (info.isBusinessUser()) {
            hasBusinessAccount = true
            businessName = info.getBusinessName()
        } else {
            hasBusinessAccount = false
        }
        // viewMode given to the constructor is stored here and viewTypeCount is derived from it.
        updateViewType(viewMode)
        inflater = SystemServices.getLayoutInflater(activity)
        val resources = activity.resources
        // These colours are written into companion fields, so each new adapter overwrites the
        // values every other instance reads.
        colorAccent = ThemeUtils.getThemeColor(
            activity,
            R.attr.accentGreen
        )
        colorPrimary = ThemeUtils.getThemeColor(
            activity,
            R.attr.typePrimary
        )
        colorTertiary = ThemeUtils.getThemeColor(
            activity,
            R.attr.typeTertiary
        )
    }

    /**
     * Stores the mode and sets the count returned by getViewTypeCount; after both steps the count
     * is 2 when viewType is 1 and 1 for any other value, e.g. mode 3 gives 1.
     */
    private fun updateViewType(viewType: Int) {
        this.viewMode = viewType
        if (useHeaders) {
            viewTypeCount = if (hasBusinessAccount) {
                2
            } else {
                1
            }
        }
        if (viewType == 1) {
            viewTypeCount = 2
        } else {
            viewTypeCount = 1
        }
    }

    /**
     * Moves the shared cursor, so the position getView relies on is only valid until the next
     * move; gives null with no cursor or when the position cannot be reached.
     */
    override fun getItem(position: Int): TagNoteCountList.TagEntry? {
        val c = cursor
        return if (c != null && c.moveTo(position)) {
            c.getTagInfo(c.getGuid())
        } else null
    }

    /**
     * The adapter takes over the new cursor; the old one is closed only if it still holds an
     * underlying cursor, and a failing close is logged and swallowed so the swap still completes.
     */
    fun swapCursor(cursor: TagCursor?, viewType: Int, useHeaders: Boolean) {
        synchronized(lock) {
            if (this.cursor != null && this.cursor!!.hasCursor()) {
                try {
                    this.cursor!!.close()
                } catch (t: Throwable) {
                    LOGGER.error("", t)
                }
            }
            this.cursor = cursor
            this.useHeaders = useHeaders
            // With a null cursor the previous view mode is kept and getCount drops to 0.
            if (cursor != null) {
                updateViewType(viewType)
            }
            // Inside the lock, so the list is told to reload only after cursor and flags are both
            // replaced.
            notifyDataSetChanged()
        }
    }

    /**
     * Ids are row positions, so an id follows the slot rather than the tag it shows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Returning 0 for a null cursor keeps the list from calling getView, which needs a cursor.
     */
    override fun getCount(): Int {
        return if (cursor == null) 0 else cursor!!.count
    }

    /**
     * Three paths choose the header and layout (headers for account sections, the parent-selection
     * mode 3, and first-letter sections); each ends with the cursor on the requested row so the
     * binding step below reads that row.
     */
    override fun getView(position: Int, input_convertView: View?, parent: ViewGroup): View {
        val cursor: TagCursor = this.cursor!!
        var convertView: ViewGroup? = input_convertView as ViewGroup?
        // set once a row view has been reused or inflated; otherwise the original convertView is returned unbound
        var prepared = false
        // With headers on, rows are grouped by account kind when a business account exists and
        // drawn without headers otherwise.
        if (useHeaders) {
            if (!cursor.moveTo(position)) {
                LOGGER.warn("invalid pos:" + position, null)
            } else {
                cursor.getGuid()
                // Without a business account every row is plain (kind 1); a reused view must also
                // match the layout family, having child_tag_layout exactly when viewMode is 3.
                if (!hasBusinessAccount) {
                    if (convertView != null) {
                        val viewHolder = convertView.tag as TagViewHolder
                        // Example: viewMode 2 with a reused kind 1 view that contains
                        // child_tag_layout fails the first clause, so a fresh tags_list_item_v6
                        // row is inflated.
                        if (viewHolder.viewType == 1
                            && (viewMode == 3 || convertView.findViewById<View>(R.id.child_tag_layout) == null)
                            && (viewMode != 3 || convertView.findViewById<View>(R.id.child_tag_layout) != null)
                        ) {
                            viewHolder.reset()
                        } else {
                            convertView = null
                        }
                    }
                    if (convertView == null) {
                        convertView = if (viewMode == 3) {
                            inflater.inflate(R.layout.tag_list_tag_item, parent, false) as ViewGroup
                        } else {
                            inflater.inflate(R.layout.tags_list_item_v6, parent, false) as ViewGroup
                        }
                        val viewHolder = TagViewHolder()
                        viewHolder.viewType = 1
                        convertView.tag = viewHolder
                    }
                    prepared = true
                } else {
                    // The header decision compares this row's id with the previous row's, so the
                    // cursor is moved away and must be moved back before binding.
                    var hasHeader = false
                    var cursorMoved = true
                    // Read before any move, since later moves change what isFirst and isLast
                    // report.
                    val lastPosition = cursor.isLast
                    val firstPosition = cursor.isFirst
                    val id: Int = cursor.getId()
                    // The first row always opens a section, including when it is also the only
                    // row.
                    if (firstPosition && lastPosition) {
                        hasHeader = true
                    } else if (firstPosition) {
                        hasHeader = true
                    } else {
                        if (!cursor.moveTo(position - 1)) {
                            LOGGER.warn("cursor could not be moved to prev-pos:" + (position - 1), null)
                            cursorMoved = false
                        } else {
                            val previousId: Int = cursor.getId()
                            // Equal ids continue a section; a header appears only where one side
                            // is 3, so ids 1 and 2 share a section. Example: previous 2 and
                            // current 3 gives a header, previous 1 and current 2 does not.
                            if (previousId == id) {
                                hasHeader = false
                            } else if (previousId == 3 || id == 3) {
                                // business tags are set apart from the others by a header
                                hasHeader = true
                            }
                        }
                    }
                    // A failed move to the next row clears cursorMoved, which leaves the row
                    // unprepared just like a failed move back.
                    if (cursorMoved && !lastPosition) {
                        if (!cursor.moveTo(position + 1)) {
                            LOGGER.warn("cursor could not be moved to next-pos:" + (position + 1), null)
                            cursorMoved = false
                        } else {
                            cursor.getId()
                        }
                    }
                    if (cursorMoved) {
                        // Returns the cursor to the requested row; everything bound below reads
                        // from this position.
                        if (!cursor.moveTo(position)) {
                            LOGGER.warn("cursor could not be moved to pos-again:" + position, null)
                        } else {
                            if (convertView != null) {
                                val viewHolder = convertView.tag as TagViewHolder
                                // A view from the other layout family is discarded, found by
                                // whether it has child_tag_layout.
                                if (viewMode == 3 && convertView.findViewById<View>(R.id.child_tag_layout) == null
                                    || viewMode != 3 && convertView.findViewById<View>(R.id.child_tag_layout) != null
                                ) {
                                    convertView = null
                                }
                                // The reused view must also match the header choice: kind 2 when a
                                // header is needed, kind 1 otherwise.
                                if (if (hasHeader) viewHolder.viewType != 2 else viewHolder.viewType != 1) {
                                    convertView = null
                                }
                            }
                            if (convertView == null) {
                                val viewHolder: TagViewHolder
                                if (hasHeader) {
                                    convertView = if (viewMode == 3) {
                                        inflater.inflate(
                                            R.layout.tag_list_tag_item_with_header,
                                            parent,
                                            false
                                        ) as ViewGroup
                                    } else {
                                        inflater.inflate(
                                            R.layout.tags_list_item_header_v6,
                                            parent,
                                            false
                                        ) as ViewGroup
                                    }
                                    viewHolder = TagViewHolder()
                                    viewHolder.viewType = 2
                                } else {
                                    convertView = if (viewMode == 3) {
                                        inflater.inflate(
                                            R.layout.tag_list_tag_item,
                                            parent,
                                            false
                                        ) as ViewGroup
                                    } else {
                                        inflater.inflate(
                                            R.layout.tags_list_item_v6,
                                            parent,
                                            false
                                        ) as ViewGroup
                                    }
                                    viewHolder = TagViewHolder()
                                    viewHolder.viewType = 1
                                }
                                convertView.tag = viewHolder
                            }
                            // Ids 1 and 2 are labelled with the personal_tags string and any other
                            // id with the business name, upper-cased in the default locale.
                            if (hasHeader) {
                                var labelText: String?
                                labelText =
                                    if (id == 1 || id == 2) {
                                        activity.getString(R.string.personal_tags)
                                    } else {
                                        businessName
                                    }
                                val tvHeader: TextView =
                                    convertView.findViewById(R.id.header_title)
                                tvHeader.text = labelText?.uppercase(Locale.getDefault()) ?: "Unknown"
                            }
                            prepared = true
                        }
                    }
                }
            }
        } else {
            // Without headers the view mode alone picks the layout, and mode 3 and the remaining
            // modes can still draw their own headers.
            if (!cursor.moveTo(position)) {
                LOGGER.warn("cursor could not be moved to pos:" + position, null)
            } else {
                // Mode 2 never draws a header; only a kind 1 view without child_tag_layout is
                // reused.
                if (viewMode == 2) {
                    if (convertView != null) {
                        val viewHolder = convertView.tag as TagViewHolder
                        if (viewHolder.viewType == 1
                            && convertView.findViewById<View>(R.id.child_tag_layout) == null
                        ) {
                            viewHolder.reset()
                        } else {
                            convertView = null
                        }
                    }
                    if (convertView == null) {
                        convertView =
                            inflater.inflate(R.layout.tags_list_item_v6, parent, false) as ViewGroup
                        val viewHolder = TagViewHolder()
                        viewHolder.viewType = 1
                        convertView.tag = viewHolder
                    }
                    prepared = true
                } else if (viewMode == 3) {
                    val isLast = cursor.isLast
                    val isFirst = cursor.isFirst
                    // Example: first row while the cursor is not at the selection root gives a
                    // header; at the root no row gets one.
                    val hasHeader = !cursor.isSelectionRoot && isFirst
                    if (convertView != null) {
                        val viewHolder = convertView.tag as TagViewHolder
                        // Both row kinds in this mode must contain child_tag_layout; the header
                        // kind must be 2 and the plain kind 1.
                        if (hasHeader) {
                            if (viewHolder.viewType == 2
                                && convertView.findViewById<View>(R.id.child_tag_layout) != null
                            ) {
                                viewHolder.reset()
                            } else {
                                convertView = null
                            }
                        } else if (viewHolder.viewType == 1
                            && convertView.findViewById<View>(R.id.child_tag_layout) != null
                        ) {
                            viewHolder.reset()
                        } else {
                            convertView = null
                        }
                    }
                    if (convertView == null) {
                        val viewHolder: TagViewHolder
                        if (hasHeader) {
                            convertView =
                                inflater.inflate(
                                    R.layout.tag_list_tag_item_with_header,
                                    parent,
                                    false
                                ) as ViewGroup
                            viewHolder = TagViewHolder()
                            viewHolder.viewType = 2
                        } else {
                            convertView =
                                inflater.inflate(R.layout.tag_list_tag_item, parent, false) as ViewGroup
                            viewHolder = TagViewHolder()
                            viewHolder.viewType = 1
                        }
                        convertView.tag = viewHolder
                    }
                    if (hasHeader) {
                        // A null parent name is shown as "Unknown".
                        val title = cursor.selectedParentName
                        val tvHeader: TextView =
                            convertView.findViewById(R.id.header_title)
                        tvHeader.text = title?.uppercase(Locale.getDefault()) ?: "Unknown"
                    }
                    prepared = true
                } else {
                    // The remaining modes group rows alphabetically, with a header wherever the
                    // first character changes.
                    var hasHeader = false
                    var cursorMoved = true
                    val isFirst = cursor.isFirst
                    val isLast = cursor.isLast
                    var tagName = cursor.getName()
                    // A null or empty name becomes a single space so the substring below cannot
                    // fail; such a row's section letter is then a space.
                    tagName = if (tagName.isNullOrEmpty()) " " else tagName
                    // Names starting with a digit share the "#" section; others use their
                    // upper-cased first character. Example: "3d" gives "#", "apple" gives "A".
                    val letter =
                        if (isNumeric(tagName.substring(0, 1))) "#" else tagName.substring(
                            0,
                            1
                        ).uppercase(Locale.getDefault())
                    if (isFirst && isLast) {
                        hasHeader = true
                    } else if (isFirst) {
                        hasHeader = true
                    } else {
                        if (!cursor.moveTo(position - 1)) {
                            LOGGER.warn("cursor could not be moved to prev-pos:" + (position - 1), null)
                            cursorMoved = false
                        } else {
                            // An empty previous name never starts a new section here; otherwise a
                            // header appears when the previous letter differs, e.g. "Banana" then
                            // "apple" compares "B" with "A" and adds one.
                            val previousName = cursor.getName()
                            hasHeader = if (TextUtils.isEmpty(previousName)) {
                                false
                            } else {
                                val previousLetter =
                                    if (isNumeric(previousName!!.substring(0, 1))) "#" else previousName.substring(
                                        0,
                                        1
                                    ).uppercase(Locale.getDefault())
                                !TextUtils.equals(previousLetter, letter)
                            }
                        }
                    }
                    // If the cursor cannot reach the next row, cursorMoved is cleared and the row
                    // is left unprepared.
                    if (cursorMoved && !isLast) {
                        if (!cursor.moveTo(position + 1)) {
                            LOGGER.warn("cursor could not be moved to next-pos:" + (position + 1), null)
                            cursorMoved = false
                        } else {
                            val nextName = cursor.getName()
                            if (!TextUtils.isEmpty(nextName)) {
                                TextUtils.equals(
                                    if (!isNumeric(nextName!!.substring(0, 1))) nextName.substring(
                                        0,
                                        1
                                    ).uppercase(Locale.getDefault()) else "#",
                                    letter
                                )
                            }
                        }
                    }
                    if (cursorMoved) {
                        if (!cursor.moveTo(position)) {
                            LOGGER.warn("cursor could not be moved to pos-again:" + position, null)
                        } else {
                            // Kept so a reused view's holder can be reset once the view is known
                            // to be reused.
                            var viewHolder: TagViewHolder? = null
                            if (convertView != null) {
                                viewHolder = convertView.tag as TagViewHolder
                                // The operators group as (hasHeader && kind != 2) || kind != 1 ||
                                // child_tag_layout present, so a view is reused only for a row
                                // without a header, of kind 1, without child_tag_layout.
                                if (hasHeader && viewHolder.viewType != 2 || viewHolder.viewType != 1
                                    || convertView.findViewById<View>(R.id.child_tag_layout) != null
                                ) {
                                    convertView = null
                                }
                            }
                            if (convertView == null) {
                                val newViewHolder: TagViewHolder
                                if (hasHeader) {
                                    convertView =
                                        inflater.inflate(
                                            R.layout.tags_list_item_header_v6,
                                            parent,
                                            false
                                        ) as ViewGroup
                                    newViewHolder = TagViewHolder()
                                    newViewHolder.viewType = 2
                                } else {
                                    convertView =
                                        inflater.inflate(
                                            R.layout.tags_list_item_v6,
                                            parent,
                                            false
                                        ) as ViewGroup
                                    newViewHolder = TagViewHolder()
                                    newViewHolder.viewType = 1
                                }
                                convertView.tag = newViewHolder
                            } else {
                                // Reset only when a view is reused; a newly inflated row already
                                // has a fresh holder.
                                viewHolder?.reset()
                            }
                            if (hasHeader) {
                                val tvHeader: TextView =
                                    convertView.findViewById(R.id.header_title)
                                // The section header shows the letter computed before the cursor
                                // moved, e.g. "#" or "A".
                                tvHeader.text = letter
                            }
                            prepared = true
                        }
                    }
                }
            }
        }
        // Binding runs only for prepared rows; after a failed cursor move the convertView passed
        // in is returned unchanged.
        val resultView: View?
        if (!prepared) {
            resultView = input_convertView
        } else {
            val rowView: ViewGroup = convertView!!
            val viewHolder = rowView.tag as TagViewHolder
            // At most one of the three flags is set, from the row id; an id outside 1 to 3 leaves
            // all false.
            val id: Int = cursor.getId()
            viewHolder.isBusiness = id == 3
            viewHolder.isShared = id == 2
            viewHolder.isPersonal = id == 1
            viewHolder.position = position
            viewHolder.tagName = cursor.getName()
            viewHolder.tagGuid = cursor.getGuid()
            viewHolder.parentTagGuid = cursor.getParentGuid()
            // The note count shown in the row is taken from the cursor's sort weight.
            viewHolder.noteCount = cursor.getSortWeight()
            viewHolder.notebookGuid = cursor.getExtra()
            val tvTitle = rowView.findViewById<TextView>(com.obnevio.evertask.R.id.title)
            tvTitle.text = viewHolder.tagName
            val shortcutIcon =
                rowView.findViewById<ImageView>(R.id.shortcut_icon)
            // In selection mode the shortcut icon is shown and tinted green when the account's
            // shortcut map holds this tag's key, and tinted transparent when it does not.
            if (fragment != null && fragment.isSelectionMode()) {
                shortcutIcon.visibility = View.VISIBLE
                // Key is the TAG item type value, an underscore and the guid; a null guid becomes
                // the text "null" through the string template.
                val tagNoteShorcutUniqueId =
                    "${ItemType.TAG.value}_${viewHolder.tagGuid}"
                val shortcutUniqueIdList: Map<String, Boolean> = AppComponents.accountManager()
                    .defaultAccount
                    .shortcuts()
                    .getShortcutMap()
                val shortcutTransparentColor =
                    activity.resources.getColor(R.color.transparent)
                val shortcutColor =
                    if (shortcutUniqueIdList.containsKey(tagNoteShorcutUniqueId)) activity.resources.getColor(
                        R.color.redesign_color_green
                    ) else shortcutTransparentColor
                shortcutIcon.setColorFilter(
                    shortcutColor,
                    PorterDuff.Mode.SRC_ATOP
                )
                shortcutIcon.setImageResource(R.drawable.redesign_vd_action_shortcut)
            } else {
                shortcutIcon.visibility = View.GONE
            }
            // Set on every bind, so the listener always passes the holder currently in this row's
            // tag.
            shortcutIcon.setOnClickListener(View.OnClickListener {
                fragment.onShortcutClicked(
                    viewHolder,
                    shortcutIcon
                )
            })
            val tagsNumber = rowView.findViewById<TextView>(R.id.note_count)
            // Mode 3 shows a plural note count and a child-tag count; the child area carries the
            // holder in its tag so childClickListener can read the row position.
            if (viewMode == 3) {
                tagsNumber.text = pluralFormatter.format(
                    R.string.plural_note_count,
                    "N",
                    Integer.toString(viewHolder.noteCount)
                )
                val childTagsLayout: View =
                    rowView.findViewById(R.id.child_tag_layout)
                val childTvTags: TextView =
                    childTagsLayout.findViewById(R.id.child_tags)
                val numChildTags = cursor.getChildCount()
                // With no child tags the area is hidden and its tag and listener are cleared, so
                // it can no longer trigger a child click.
                if (numChildTags > 0) {
                    childTagsLayout.visibility = View.VISIBLE
                    childTvTags.text = numChildTags.toString()
                    childTagsLayout.tag = viewHolder
                    childTagsLayout.setOnClickListener(childClickListener)
                } else {
                    childTagsLayout.visibility = View.GONE
                    childTagsLayout.tag = null
                    childTagsLayout.setOnClickListener(null)
                }
            } else {
                // The other modes format the count with a plain string resource instead of the
                // plural formatter.
                tagsNumber.text = fragment.getString(
                    R.string.redesign_tags_note_count,
                    viewHolder.noteCount
                )
            }
            // Both listeners read the holder back from the row's tag set above.
            rowView.setOnClickListener(itemClickListener)
            rowView.setOnLongClickListener(longClickListener)
            val selectedTag = fragment.getCurrentTag()
            val lytItem =
                rowView.findViewById<View>(R.id.lyt_item)
            val title3 =
                rowView.findViewById<TextView>(com.obnevio.evertask.R.id.title)
            val content3 =
                rowView.findViewById<TextView>(R.id.note_count)

            // A tag picked in selection mode is marked only by accent text colours; its item view
            // is explicitly not marked selected.
            if (fragment != null && fragment.isSelectionMode() && fragment.getSelectedTags() != null && fragment.getSelectedTags()
                    .containsKey(viewHolder.tagGuid)
            ) {
                lytItem.isSelected = false
                title3.setTextColor(colorAccent)
                content3.setTextColor(colorAccent)
            } else {
                val tagGuid = selectedTag?.tagGuid
                // The current tag is highlighted only when the fragment asks for it and both guids
                // are non-null and equal; layouts without lyt_item mark the whole row instead.
                if (fragment.shouldHighlightCurrentTag() && selectedTag != null && tagGuid != null && tagGuid == viewHolder.tagGuid) {
                    title3.setTextColor(colorPrimary)
                    content3.setTextColor(colorTertiary)
                    if (lytItem != null) {
                        lytItem.isSelected = true
                    } else {
                        rowView.isSelected = true
                    }
                } else {
                    title3.setTextColor(colorPrimary)
                    content3.setTextColor(colorTertiary)
                    if (lytItem != null) {
                        lytItem.isSelected = false
                    } else {
                        rowView.isSelected = false
                    }
                }
            }
            resultView = rowView
        }
        // Runs for prepared and unprepared rows alike; on tablets the item background is taken
        // from the theme attribute.
        val backgroundView =
            resultView!!.findViewById<View>(R.id.lyt_item)
        if (DisplayUtil.isTablet2() && backgroundView != null) {
            backgroundView.setBackgroundResource(
                ThemeUtils.resolveResourceId(
                    activity,
                    R.attr.bgPrimaryDrawable
                )
            )
        }

        ViewUtils.addRippleTouchListener(backgroundView)
        return resultView
    }

    /**
     * getItemViewType reports 0 for every position, so the list may hand back any row, and getView
     * checks the holder kind and layout before reusing it.
     */
    override fun getViewTypeCount(): Int {
        return viewTypeCount
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * Only stores the flag; it takes effect for rows bound by later getView calls.
     */
    fun setUseHeaders(useHeaders: Boolean) {
        this.useHeaders = useHeaders
    }

    /**
     * One listener is shared by all rows; each call reads the clicked row's holder from the view's
     * tag.
     */
    private val itemClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val tagViewHolder = v.tag as TagViewHolder
            fragment.onTagClicked(tagViewHolder)
        }
    }
    private val childClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val tagViewHolder = v.tag as TagViewHolder
            // Only the position is passed, taken from the holder stored on the child area during
            // binding.
            fragment.onChildTagsClicked(tagViewHolder.position)
        }
    }
    private val longClickListener: View.OnLongClickListener = object : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            val tagViewHolder = v.tag as TagViewHolder
            fragment.onTagLongClicked(tagViewHolder)
            // Returning true consumes the long press, so no ordinary click follows it.
            return true
        }
    }

    companion object {
        protected val LOGGER = Logger2(
            TagsListAdapter::class.java.simpleName,
            null
        )
        /**
         * Shared by all adapter instances and written by each constructor, so every adapter uses
         * the colours of the most recently created one.
         */
        private var colorAccent = 0
        private var colorPrimary = 0
        private var colorTertiary = 0
        /**
         * True only if the whole string parses as an Int; getView passes single characters, so "7"
         * gives true and "-" or "a" give false.
         */
        private fun isNumeric(str: String): Boolean {
            return try {
                str.toInt()
                true
            } catch (e: NumberFormatException) {
                false
            }
        }
    }
}
