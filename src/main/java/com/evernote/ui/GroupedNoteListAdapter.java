/*
 * Adapter that shows a grouped note cursor as one flat list, where each group is a header row
 * followed by its item rows. updatePositions stores each header's flat position, and the position
 * methods turn a flat position into a group index and a child offset before handing views, types
 * and data to the snippet helper. The cursor, groups and cached row count are guarded by lock and
 * reset together when the cursor changes. findGroupIndex and getFlatPosition go the other way,
 * from a cursor index to a flat position.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.AbstractCursorList;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteListCursor.GroupSection;
import com.evernote.ui.helper.SnippetNoteListAdapter;
import com.evernote.ui.helper.ThumbnailLoader;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import logging.Logger2;
/**
 * Flattens a grouped note list into one list of group headers and their items.
 *
 */
public class GroupedNoteListAdapter extends BaseAdapter implements ThumbnailLoader.ResultListener {

    static {
        Logger2.getLogger(GroupedNoteListAdapter.class);
    }

    /**
     * Monitor held by clear, getCount and changeCursor while they read or reset the cursor and the
     * cached count.
     */
    protected final Object lock = new Object();
    protected NoteListCursor groupData;
    protected List<GroupSection> groups;
    /**
     * Total rows, headers plus items, or -1 when getCount must recount.
     */
    private int cachedCount;
    private SnippetNoteListAdapter helper;

    public GroupedNoteListAdapter(AbstractCursorList cursor, SnippetNoteListAdapter snippetHelper) {
        this.cachedCount = -1;
        this.groupData = null;
        this.helper = snippetHelper;
        this.groupData = (NoteListCursor) cursor;
        // The cursor must be a non-null NoteListCursor, because its groups are read at once.
        this.groups = this.groupData.getGroups();
        this.updatePositions();
    }

    /**
     * A header sits after all earlier headers and items, so its flat position is the items before
     * it plus the groups before it. Groups of 3 and 2 items get headers at 0 and 4.
     */
    private void updatePositions() {
        if (groups == null) {
            return;
        }
        int groupIndex = 0;
        int itemsBefore = 0;
        for (GroupSection cursor : groups) {
            cursor.rawPosition = itemsBefore + groupIndex;
            itemsBefore += cursor.itemCount;
            ++groupIndex;
        }
        return;
    }

    @Override
    public void onResult(String imageKey, int resultCode, Object cookie) {
        helper.onResult(imageKey, resultCode, cookie);
    }

    /**
     * After this, getCount returns 0 and getGroupIndex falls back to group 0. The groups list
     * itself is kept.
     */
    public void clear() {
        synchronized (this.lock) {
            if (this.helper != null) {
                this.helper.release();
            }
            this.groupData = null;
            this.cachedCount = -1;
            return;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public BaseAccount getAccount() {
        return helper.getAccount();
    }

    /**
     * The child offset is the flat position minus the header position minus one for the header
     * row. It returns 0 when there is no cursor.
     */
    public int getChildId(int position) {
        if (this.groupData == null) {
            return 0;
        }
        int groupIndex = this.groupData.findGroupIndex(position, this.groups);
        int groupPosition = this.getGroup(groupIndex).rawPosition;
        int childPosition = position - groupPosition - 1;
        return this.helper.getPositionOfChild(groupIndex, childPosition);
    }

    @Override
    public int getCount() {
        synchronized (this.lock) {
            if (this.groups != null) {
                if (!(this.groupData == null)) {
                    // Counted once per cursor as one row per group plus each group's items: groups
                    // of 3 and 2 give 2 + 5 = 7.
                    if (this.cachedCount < 0) {
                        int count = this.groups.size();
                        for (GroupSection group : this.groups) {
                            count += group.itemCount;
                        }
                        this.cachedCount = count;
                    }
                    return this.cachedCount;
                }
            }
            return 0;
        }
    }

    public int getGroupCount() {
        return helper.getViewOptions();
    }

    /**
     * A header row yields its flat position paired with the helper's group item. A child row
     * yields its cursor index, paired with that note. With headers at 0 and 4 and the second group
     * starting at cursor index 3, flat row 6 gives offset 6 - 4 - 1 = 1 and cursor index 1 + 3 =
     * 4.
     */
    @Override
    public Object getItem(int position) {
        Pair item = null;
        int groupIndex = this.getGroupIndex(position);
        int groupPosition = this.getGroup(groupIndex).rawPosition;
        if (groupPosition == position) {
            item = new Pair(Integer.valueOf(position), this.helper.getItemAt(groupIndex));
        } else {
            position = position - this.getGroup(this.getGroupIndex(position)).rawPosition - 1;
            position += this.groups.get(groupIndex).startOffset;
            item = new Pair(Integer.valueOf(position), this.helper.getNote(position));
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Headers take the helper's group type, and children take its child type for their offset
     * within the group. The groupIndex variable is reused to hold the resulting type.
     */
    @Override
    public int getItemViewType(int position) {
        int groupIndex = this.getGroupIndex(position);
        int groupPosition = this.getGroup(groupIndex).rawPosition;
        if (groupPosition == position) {
            groupIndex = this.helper.getGroupType(groupIndex);
        } else {
            position = position - groupPosition - 1;
            groupIndex = this.helper.getChildType(groupIndex, position);
        }
        return groupIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int groupIndex = this.getGroupIndex(position);
        GroupSection groupSection = this.getGroup(groupIndex);
        int groupPosition = groupSection.rawPosition;
        if (groupPosition == position) {
            return this.helper.getGroupView(groupIndex, false, convertView, parent);
        }
        // This turns the flat position into the child offset. The last child is at itemCount - 1,
        // for example offset 2 in a 3-item group.
        position -= groupPosition + 1;
        boolean isLastChild = position == groupSection.itemCount - 1;
        return this.helper.getChildView(groupIndex, position, isLastChild, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        Objects.requireNonNull(this.helper);
        Objects.requireNonNull(this.helper);
        // The list recycles views by type, so getItemViewType must stay within 0 to 3.
        return 4;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public GroupSection getGroup(int groupIndex) {
        return this.groups.get(groupIndex);
    }

    public int getGroupIndex(int position) {
        if (this.groupData == null) {
            return 0;
        }
        return this.groupData.findGroupIndex(position, this.groups);
    }

    /**
     * The adapter is empty with no groups, or with one group that has no items. Two or more groups
     * count as non-empty even if every group is item-less.
     */
    @Override
    public boolean isEmpty() {
        boolean empty;
        if (this.groups != null) {
            if (this.groups.size() != 0) {
                if (this.groups.size() == 1) {
                    if (this.groups.get(0).itemCount == 0) {
                        empty = true;
                    } else {
                        empty = false;
                    }
                } else {
                    empty = false;
                }
                return empty;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean enabled;
        // Rows of view type 0 or 1 are shown disabled.
        if (this.getItemViewType(position) > 1) {
            enabled = true;
        } else {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Takes a cursor item index, not a flat position. It returns the first group whose range ends
     * after the index, so the groups must be in ascending startOffset order. It returns -1 with no
     * groups or for an index past the last group.
     */
    public int findGroupIndex(int itemIndex) {
        if (this.groups != null) {
            if (this.groups.size() != 0) {
                int groupIndex = 0;
                for (GroupSection groupSection : this.groups) {
                    if (groupSection.startOffset + groupSection.itemCount > itemIndex) {
                        return groupIndex;
                    }
                    ++groupIndex;
                }
            }
        }
        return -1;
    }

    /**
     * This reverses getItem's child mapping: cursor index 4 in a group starting at 3 with its
     * header at 4 gives 4 - 3 + 4 + 1 = 6. It returns -1 when no group holds the index.
     */
    public int getFlatPosition(int itemIndex) {
        int flatPosition = -1;
        int groupIndex = this.findGroupIndex(itemIndex);
        if (groupIndex >= 0) {
            GroupSection groupSection = (GroupSection) this.groups.get(groupIndex);
            int groupPosition = groupSection.rawPosition;
            flatPosition = itemIndex - groupSection.startOffset;
            flatPosition += (groupPosition + 1);
        }
        return flatPosition;
    }

    public boolean onActionIntent(String action, Intent intent) {
        return helper.onIntentChanged(action, intent);
    }

    /**
     * Equal tags, including two nulls, skip both the replacement and the refresh.
     */
    public void replaceText(String oldTag, String newTag) {
        if (!TextUtils.equals(oldTag, newTag)) {
            helper.replaceTagText(oldTag, newTag);
            notifyDataSetChanged();
        }
    }

    public boolean isGroupSelectable(int position) {
        return this.helper.isFlagged(position);
    }

    public boolean isChildSelectable(int position) {
        return this.helper.isEmptyGroupHeader(position);
    }

    /**
     * The cursor is swapped, header positions recomputed and the count cache cleared under the
     * lock; a null cursor clears the groups. The refresh notification is sent only after the lock
     * is released.
     */
    public void changeCursor(AbstractCursorList cursor) {
        synchronized (this.lock) {
            NoteListCursor noteListCursor = (NoteListCursor) cursor;
            this.groupData = noteListCursor;
            if (noteListCursor != null) {
                this.groups = noteListCursor.getGroups();
                this.updatePositions();
            } else {
                this.groups = null;
            }
            this.helper.setCursor(cursor);
            this.cachedCount = -1;
        }
        this.notifyDataSetChanged();
    }

    public void release() {
        if (this.helper != null) {
            this.helper.cancelPendingMessages();
        }
    }

    public void setExpanded(boolean expanded) {
        this.helper.setDisabled(expanded);
    }

    public void setHeadersVisible(boolean visible) {
        if (this.helper != null) {
            this.helper.setSnippetsMode(visible);
        }
    }

    public void setSelection(int position) {
        Objects.requireNonNull(this.helper);
    }

    public void setTags(Collection<String> guids) {
        if (this.helper != null) {
            this.helper.setSelectedGuids(guids);
        }
        this.notifyDataSetChanged();
    }

    public void setExtra(Object extra) {
        if (this.helper != null) {
            this.helper.setSelectedGuid(extra);
            this.notifyDataSetChanged();
        }
    }

    public void setRemovedItems(Collection<String> guids) {
        if (this.helper != null) {
            this.helper.setHighlightedGuids(guids);
        }
        this.notifyDataSetChanged();
    }

    public void refreshHelper() {
        if (this.helper != null) {
            this.helper.resetSnippets();
        }
    }

    public void resetHelper() {
        if (this.helper != null) {
            this.helper.refreshSnippets();
        }
    }
}
