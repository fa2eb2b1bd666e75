/*
 * Loads the account's shortcuts from the detailed shortcuts URI into the inherited cursor and
 * reads row values by fixed column index through the inherited getString and getInt2 helpers. Type
 * is in column 1, guid in 2, notebook guid in 3, name in 4 and business id in 7. getShortcutIntent
 * turns one row, chosen by its item type, into an Intent for the note, tag, notebook, stack, trash
 * or saved-search screen. groupShortcuts builds display groups that fold runs of rows from the
 * same stack into one entry and filter rows by premium status and mode. getCount4 counts from the
 * open cursor or else runs a separate count query.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.BaseAccount;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.DisplayUtil;
import com.obnevio.notebookstack.NotebookStackActivity;
import logging.Logger2;
import navigation.ActivityIntents;
import app.model.enums.SharingLevel;

import java.util.ArrayList;
import java.util.List;

public class ShortcutList extends AbstractCursorList
{
    protected static final Logger2 LOG = new Logger2(ShortcutList.class.getSimpleName(), null);

    /**
     * Display entry built by groupShortcuts: position is the row of its first shortcut, and count
     * is 0 for a non-stack row or the number of folded rows for a stack.
     */
    public class ShortcutGroup extends AbstractCursorList.ComparableItem
    {
        public int position;
        public int count;

        /**
         * Every group compares as equal to any object, so comparison-based ordering gives no order
         * among groups.
         */
        @Override
        public int compareTo(Object o) {
            return 0;
        }
    }

    protected Uri uri = com.evernote.publicinterface.ProviderContract.ShortcutUris.DETAILED_SHORTCUTS_URI;
    /**
     * Chooses which rows groupShortcuts keeps for non-premium users: 0 keeps the user's own rows,
     * any other value keeps business rows.
     */
    private int mode = 0;

    public ShortcutList(@NonNull BaseAccount account, int mode)
    {
        super(account);

        this.mode = mode;
    }

    /**
     * Leaves mode at 0.
     */
    public ShortcutList(@NonNull BaseAccount account)
    {
        super(account);
    }

    /**
     * Queries every shortcut row with no selection or sort order, so row order is the provider's;
     * returns true whenever a cursor came back, even an empty one.
     */
    public boolean createList2()
    {
        boolean ret = false;
        try {
            this.cursor = account.provider().query(uri, null, null, null, null);
            if (this.cursor != null) {
                if (this.cursor.moveToFirst()) {
                    if (this.cursor.getCount() > 0) {
                        LOG.debug("mCursor()::count=" +
                                this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                    }
                }
                ret = true;
            }
        } catch (Exception e) {
            // On failure the cursor is closed and cleared so later reads find no stale rows.
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
            LOG.error(new StringBuilder("createList()::error=").append(e.toString()).toString(), null);
        }

        return ret;
    }

    public int getBusinessId(int position)
    {
        return getInt2(position, 7);
    }

    /**
     * Prefers the open cursor's row count; if there is no open cursor or getCount throws, it
     * queries SHORTCUTS_COUNT_URI and reads the count from column 0 of the first row.
     */
    public int getCount4() {
        if (this.cursor != null && !this.cursor.isClosed()) {
            try {
                return this.cursor.getCount();
            } catch (Exception e) {
                LOG.error("getCount() failed mCursor: ", e);
            }
        }

        Cursor cursor = null;
        try {
            cursor = account.provider().query(com.evernote.publicinterface.ProviderContract.ShortcutUris.SHORTCUTS_COUNT_URI,
                    null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    // Closing here and nulling the variable keeps the finally block from closing
                    // the same cursor twice.
                    cursor.close();
                    cursor = null;
                    return count;
                }
            }
        } catch (Exception e) {
            LOG.error("getCountBySql() : failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // An empty count result or an exception yields 0.
        return 0;
    }

    public String getGuid(int position)
    {
        return getString(position, 2);
    }

    public int getNoteRestrictions(int position) {
        return getInt2(position, 13);
    }

    public String getNotebookGuid(int position) {
        return getString(position, 3);
    }

    public int getLinkedRestrictions(int position) {
        return getInt2(position, 6);
    }

    public String getSearchKey(int position) {
        return getString(position, 11);
    }

    /**
     * Builds the launch Intent for one row by its item type; a row with no type or an unknown type
     * gets the fallback intent.
     */
    @NonNull
    public Intent getShortcutIntent(int position)
    {
        String guid;
        Intent intent;
        Intent noteListInfo;
        String linkedNotebookGuid;
        String shortcutName;
        boolean isLinkedNotebook;
        boolean isBusiness;

        ItemType itemType = getShortcutType(position);
        if (itemType == null) {
            LOG.error("Cursor position didn't have a shortcut type.", null);
            return ActivityIntents.getFallbackIntent(context);
        }
        switch (itemType) {
            case NOTE:
                intent = new Intent();
                noteListInfo = new Intent();
                guid = getString(position, 2);
                shortcutName = getString(position, 4);
                isLinkedNotebook = isLinkedNotebook(position);
                if (isLinkedNotebook) {
                    // For linked notes the note's linked notebook guid is looked up; otherwise its
                    // local notebook guid is used. Both end up in the same variable.
                    linkedNotebookGuid = account.notes().getLinkedNotebookGuidForNote2(guid);
                } else {
                    linkedNotebookGuid = account.notes().getNotebookGuidForNote2(guid, false);
                }
                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("GUID", guid);
                intent.putExtra("NAME", shortcutName);
                intent.putExtra("NOTE_RESTRICTIONS", getInt2(position, 13));
                intent.putExtra("ACTION_CAUSE", 6);
                // 3375 is used only when the new note fragment is enabled and the device is not a
                // tablet; otherwise 300 is used.
                intent.putExtra("FRAGMENT_ID",
                        ActivityIntents.useNewNoteFragment() && !DisplayUtil.isTablet() ? 3375 : 300);
                // A failed content-class lookup is logged, and the intent is still returned
                // without CONTENT_CLASS.
                try {
                    intent.putExtra("CONTENT_CLASS", account.notes().getContentClass(guid, isLinkedNotebook));
                } catch (Exception e) {
                    LOG.error("getShowNoteIntent()", e);
                }
                // noteListInfo carries the notebook guid under KEY with FILTER_BY 2, the same
                // filter the NOTEBOOK case uses, and travels inside the main intent as
                // NOTE_LIST_INFO.
                noteListInfo.putExtra("KEY", linkedNotebookGuid);
                noteListInfo.putExtra("FILTER_BY", 2);
                if (isLinkedNotebook) {
                    intent.putExtra("LINKED_NB", linkedNotebookGuid);
                    intent.putExtra("LINKED_NB_RESTRICTIONS", getInt2(position, 6));
                    noteListInfo.putExtra("LINKED_NB", linkedNotebookGuid);
                    if (isBusinessItem(position)) {
                        intent.putExtra("IS_BUSINESS_NB", true);
                    }
                }
                intent.putExtra("NOTE_LIST_INFO", noteListInfo);
                intent.setClass(context, ActivityIntents.NoteView.getActivityClass());
                intent.putExtra("SHORTCUT_CHILD_SELECTED_KEY", guid);
                intent.putExtra("SOURCE", getString(position, 14));
                break;
            case TAG:
                shortcutName = getString(position, 4);
                guid = getString(position, 2);
                isLinkedNotebook = isLinkedNotebook(position);
                intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("NAME", shortcutName);
                intent.putExtra("KEY", guid);
                // Linked tags use filter 10 and local tags use filter 1; the business flag is
                // added only for linked tags.
                intent.putExtra("FILTER_BY", isLinkedNotebook ? 10 : 1);
                intent.putExtra("FRAGMENT_ID", 2100);
                intent.setClass(context, DrawerNoteListActivity.class);
                if (isLinkedNotebook) {
                    intent.putExtra("IS_BUSINESS_TAG", isBusinessItem(position));
                }
                break;
            case NOTEBOOK:
                isLinkedNotebook = isLinkedNotebook(position);
                // A notebook counts as business only when it is also linked, so a local notebook
                // never takes the business branch.
                isBusiness = (isLinkedNotebook && isBusinessItem(position));
                guid = getString(position, 3);
                intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);
                if (!isBusiness && !isLinkedNotebook) {
                    intent.putExtra("NAME", getString(position, 4));
                    intent.putExtra("KEY", guid);
                    intent.putExtra("FILTER_BY", 2);
                } else {
                    SharingLevel privilegeLevel = getSharingLevel(position);
                    // A revoked sharing level returns a bare Intent with no class or extras, not
                    // the fallback intent.
                    if (privilegeLevel == SharingLevel.REVOKED) {
                        intent = new Intent();
                        return intent;
                    }
                    intent.putExtra("NAME", getString(position, 4));
                    intent.putExtra("KEY", guid);
                    intent.putExtra("FILTER_BY", 2);
                    if ( isLinkedNotebook )
                        intent.putExtra("LINKED_NB", guid);
                    intent.putExtra("LINKED_NB_RESTRICTIONS", getInt2(position, 6));
                    intent.putExtra("IS_BUSINESS_NB", isBusiness);
                }
                intent.putExtra("FRAGMENT_ID", 2100);
                intent.setClass(context, DrawerNoteListActivity.class);
                break;
            case STACK:
                intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("ex1", getString(position, 2));
                intent.putExtra("SHORTCUT_CHILD_SELECTED_KEY", getString(position, 2));
                intent.putExtra("IS_BUSINESS_STACK", isBusinessItem(position));
                intent.putExtra("FRAGMENT_ID", 75);
                intent.setClass(context, NotebookStackActivity.class);
                break;
            case BUSINESS_TRASH:
                // Trash shortcuts come from the account's intent factory; true marks the business
                // trash.
                intent = account.intentFactory().createTrashIntent(true);
                break;
            case TRASH:
                intent = account.intentFactory().createTrashIntent(false);
                break;
            case SAVED_SEARCH:
                shortcutName = getString(position, 4);
                String shortcutSearchStringKey = getString(position, 11);
                intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("NAME", shortcutName);
                intent.putExtra("KEY", shortcutSearchStringKey);
                // Premium or business accounts get filter 9 for saved searches, and other accounts
                // get filter 3.
                if (account.isPremiumOrBusiness()) {
                    intent.putExtra("FILTER_BY", 9);
                } else {
                    intent.putExtra("FILTER_BY", 3);
                }
                intent.putExtra("FRAGMENT_ID", 2100);
                intent.setClass(context, DrawerNoteListActivity.class);
                // Among the cases built in this method, only the saved-search intent has the
                // account put into it.
                AppComponents.accountManager().putAccountInIntent(intent, account);
                break;
            default:
                LOG.error("Unknown shortcut type", null);
                return ActivityIntents.getFallbackIntent(context);
        }
        return intent;
    }

    @Nullable
    public SharingLevel getSharingLevel(int position)
    {
        // Column 5 holds the numeric sharing level; a null from fromValue is not REVOKED, so the
        // NOTEBOOK case goes on to build a normal intent.
        return SharingLevel.Companion.fromValue(getInt2(position, 5));
    }

    @Nullable
    public ItemType getShortcutType(int position)
    {
        String shortcutTypeName = getString(position, 1);
        // Column 1 holds the type name; a null result makes getShortcutIntent return the fallback
        // intent.
        return ItemType.Companion.fromValue(shortcutTypeName);
    }

    public List<ShortcutGroup> groupShortcuts() {

        // A null or empty cursor yields an empty list.
        if (this.cursor == null || !this.cursor.moveToFirst()) {
            LOG.debug("groupBy()::cursor is empty", null);
            return new ArrayList<>();
        }

        ShortcutGroup sgroup = null;
        String stackGuid = null;

        int count = this.cursor.getCount();
        ArrayList<ShortcutGroup> groups = new ArrayList<>();
        // Trash rows and rows filtered out by ok2add are skipped without resetting stackGuid, so
        // they do not break a run of rows from the same stack.
        for (int i = 0; i < count; i++) {
            String groupKey = null;
            ItemType shortcutType = getShortcutType(i);

            if (ItemType.STACK == shortcutType) {
                groupKey = getGuid(i);
            } else if (ItemType.TRASH == shortcutType || ItemType.BUSINESS_TRASH == shortcutType) {
                continue;
            }

            ShortcutGroup group = new ShortcutGroup();
            getInt2(i, 0);
            group.position = i;
            group.count = 0;
            boolean currentUserIsPremium = account.getInfo().isPremium();
            boolean getMobileSavedSearchEnabled = mode == 0;
            boolean itemIsOwn = !isBusinessItem(i);
            // Premium users keep every row; others keep rows that match mode. For example, mode 0
            // keeps rows not tied to the account's business, and mode 1 keeps only the account's
            // business rows.
            boolean ok2add =  currentUserIsPremium || (getMobileSavedSearchEnabled == itemIsOwn);

            if (!ok2add) continue;
            // consecutive shortcuts of the same stack are folded into one group
            if (groupKey != null) {
                // Example: rows stack A, stack A, note, stack A give three groups: A with count 2,
                // the note with count 0, and A with count 1, because the note resets stackGuid.
                if (groupKey.equals(stackGuid)) {
                    sgroup.count++;
                    continue;
                } else {
                    group.count = 1;
                    stackGuid = groupKey;
                    sgroup = group;
                }
            } else {
                stackGuid = null;
                sgroup = null;
            }

            groups.add(group);
        }

        return groups;
    }


    /**
     * A row counts as business only when the account has a non-zero business id equal to the row's
     * column 7; with an account business id of 0, no row counts.
     */
    private boolean isBusinessItem(int position)
    {
        return 0 != account.getInfo().getBusinessId() &&
                account.getInfo().getBusinessId() == getInt2(position, 7);
    }

    /**
     * Column 8 is 1 for linked-notebook rows; any other value counts as local.
     */
    public boolean isLinkedNotebook(int position) {
        return (getInt2(position, 8) == 1);
    }

    /**
     * Section footers show the shortcut name from column 4.
     */
    @Override
    public String getSectionFooter(int position) {
        return getString(position, 4);
    }
}
