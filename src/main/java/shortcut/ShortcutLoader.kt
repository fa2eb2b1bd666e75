/*
 * Builds the shortcut list for the current account and hands it to a ShortcutListener. load reads
 * the account info, creates a ShortcutList helper and groups its entries. It then turns each
 * group's position into a ShortcutItem by reading helper columns for intent, guid, type, labels
 * and linked state. The caller receives results only through the listener: onEmpty when the
 * account has no shortcuts or there are no groups, and onLoaded with the whole list otherwise.
 * cancel has no effect.
 */
package shortcut

import android.content.Context
import android.text.TextUtils
import com.evernote.android.room.types.ItemType
import com.evernote.ui.helper.ShortcutList
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import util.ApiHelpers

class ShortcutLoader(private val context: Context, private val listener: ShortcutListener) : Loadable {

    /**
     * Assigned only inside load once the account reports shortcuts; as a lateinit property it
     * throws if read before that assignment.
     */
    private lateinit var mHelper: ShortcutList

    override fun load() {

        val manager = ApiHelpers.getAccountForUser("AppComponents.accountManager()", "AppComponents.accountManager().account")
        val accountInfo = manager.info

        // A shortcut count of zero or below skips all loading and reports empty.
        if (accountInfo.shortcutCount > 0) {
            // The second argument is 1 for premium or business accounts and 0 for all others.
            mHelper = ShortcutList(manager, if (manager.isPremiumOrBusiness) 1 else 0)
            // When createList2 returns false, load returns without calling either listener method.
            if (mHelper.createList2()) {
                val groups = mHelper.groupShortcuts() as ArrayList<ShortcutList.ShortcutGroup>

                // An empty grouping is reported through onEmpty, and the load stops before any
                // items are built.
                if (groups.isEmpty()) {
                    listener.onEmpty()
                    return
                }

                // Items are appended in group order, so the list passed to onLoaded follows the
                // grouping order one to one.
                listener.onLoaded(arrayListOf<ShortcutItem>().apply {
                    for (g in groups) {
                        val item = ShortcutItem().apply {
                            intent = mHelper.getShortcutIntent(g.position)
                            guid = mHelper.getGuid(g.position)
                            type = mHelper.getShortcutType(g.position)

                            val isLinked = mHelper.getLinkedRestrictions(g.position)
                            val isBusiness = mHelper.getNoteRestrictions(g.position)

                            // The notebook branch below tests this count for being above zero
                            // before it reads the linked notebook details.
                            count = mHelper.getBusinessId(g.position)
                            shortcutId = mHelper.getSearchKey(g.position)

                            // A type without an entry here, including a null type, gets 0 as
                            // iconResId.
                            iconResId = when (type) {
                                ItemType.NOTE -> R.drawable.redesign_vd_shortcut_note
                                ItemType.SAVED_SEARCH -> R.drawable.redesign_vd_shortcut_search
                                ItemType.TAG -> R.drawable.redesign_vd_shortcut_tag
                                ItemType.STACK -> R.mipmap.ic_notebook_group
                                ItemType.NOTEBOOK -> R.drawable.redesign_vd_shortcut_notebook
                                ItemType.TRASH -> R.drawable.redesign_vd_shortcut_trash
                                ItemType.BUSINESS_TRASH -> R.drawable.redesign_vd_shortcut_trash
                                else -> 0
                            }

                            val displaySlot = mHelper.getInt(g.position, 12)
                            description = mHelper.getString(g.position, 10)
                            mHelper.getSharingLevel(g.position)

                            val guid = mHelper.getNotebookGuid(g.position)

                            // subtitle holds the notebook guid, which the NOTEBOOK branch below
                            // uses as the key for its notebook lookups.
                            subtitle = guid

                            // Trash types use fixed strings. Otherwise a group with count 0 takes
                            // its section footer, and any other group falls back to its guid; for
                            // example, a NOTE group with count 3 is labeled with its guid.
                            label = when {
                                type == ItemType.TRASH -> context.getString(R.string.trash)
                                type == ItemType.BUSINESS_TRASH -> context.getString(R.string.business_trash)
                                g.count == 0 -> mHelper.getSectionFooter(g.position)
                                else -> mHelper.getGuid(g.position)
                            }

                            if (type == ItemType.NOTEBOOK || type == ItemType.TAG || type == ItemType.SAVED_SEARCH) {
                            }
                            val linkedNotebookName = mHelper.getString(g.position, 9)

                            // A fallback applies only when the label is null or empty. A NOTE or
                            // TAG with a linked notebook name gets the format string filled with
                            // that name, and every other type keeps the empty label.
                            if (TextUtils.isEmpty(label)) {
                                val defaultLabelFmt = when {
                                    type == ItemType.NOTE -> context.getString(R.string.shortcut_to_note_from_linked_nb)
                                    type == ItemType.TAG -> context.getString(R.string.shortcut_to_tag_from_linked_nb)
                                    else -> null
                                }

                                // Both the format and the name must be present; otherwise the
                                // label is left as it was.
                                if (defaultLabelFmt != null && linkedNotebookName != null) {
                                    label = String.format(defaultLabelFmt, linkedNotebookName)
                                }
                            }

                            // Only the NOTEBOOK branch below reads this flag.
                            linked = mHelper.isLinkedNotebook(g.position)

                            // Only NOTEBOOK items trigger account lookups, all keyed by subtitle.
                            // Linked ones with count above zero read link info and recipient
                            // count, and unlinked ones read their shared status.
                            if (type == ItemType.NOTEBOOK) {
                                if (linked) {
                                    if (count > 0) {
                                        val url = AppComponents.accountManager().activeAccountOrDefault.notebooks().getLinkedNotebookLinkInfo(subtitle)
                                        val bubbleCount = AppComponents.accountManager().activeAccountOrDefault.notebooks().getShareRecipientCount(subtitle)
                                    }
                                } else {
                                    val availableSize = AppComponents.accountManager().activeAccountOrDefault.notebooks().getSharedStatus(subtitle)
                                }
                            }

                        }

                        // Each item is added even when its label stayed empty or its icon stayed
                        // 0.
                        add(item)
                    }
                })
            }
        } else {
            listener.onEmpty()
        }
    }

    override fun cancel() {
    }
}
