package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.BaseAccount;
import com.obnevio.evertask.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger2;

/**
 * Draws the rows of a grouped note list for GroupedNoteListAdapter: group headers (their title)
 * and note rows (title, notebook and, in snippets mode, the snippet). Each note row carries its
 * cursor position under R.integer.note_position; a tap goes to the list screen, a long press to
 * the list's item long click. Selected notes are drawn activated, highlighted ones dimmed, and all
 * rows disabled while the list is disabled.
 */
public class SnippetNoteListAdapter implements ThumbnailLoader.ResultListener {

    /** The list screen that opens a tapped note. */
    public interface NoteListHost {
        void onNoteClicked(int position, View view);
    }

    static final Logger2 LOG = Logger2.forClass(SnippetNoteListAdapter.class);

    final NoteListHost listFragment;
    private final Context context;
    private final BaseAccount account;
    private NoteListCursor cursor;
    private final Set<String> selectedGuids = new HashSet<>();
    private final Set<String> highlightedGuids = new HashSet<>();
    /** Snippets already read from the cursor, by note guid. */
    private final Map<String, String> snippets = new HashMap<>();
    private Object selectedGuid;
    private boolean snippetsMode = true;
    private boolean disabled;

    public SnippetNoteListAdapter(Context context, BaseAccount account, AbstractCursorList cursor, NoteListHost listFragment) {
        this.context = context;
        this.account = account;
        this.cursor = (NoteListCursor) cursor;
        this.listFragment = listFragment;
    }

    public BaseAccount getAccount() {
        return account;
    }

    /** A thumbnail finished loading; rows pick it up when they are next drawn. */
    @Override
    public void onResult(String guid, int mask, Object data) {
        LOG.debug("thumbnail loaded for " + guid + " mask=" + mask, null);
    }

    private List<NoteListCursor.GroupSection> groups() {
        return cursor == null ? null : cursor.getGroups();
    }

    /** The number of groups. */
    public int getViewOptions() {
        List<NoteListCursor.GroupSection> groups = groups();
        return groups == null ? 0 : groups.size();
    }

    public Object getItemAt(int groupIndex) {
        return groups().get(groupIndex);
    }

    /** The guid of the note at a cursor position. */
    public Object getNote(int position) {
        return cursor == null ? null : cursor.getGuid(position);
    }

    /** The cursor position of a group's child. */
    public int getPositionOfChild(int groupIndex, int childPosition) {
        return groups().get(groupIndex).startOffset + childPosition;
    }

    /** Header types: 0 plain, 1 reminder group. */
    public int getGroupType(int groupIndex) {
        return groups().get(groupIndex).reminderGroup ? 1 : 0;
    }

    /** Note row types: 2 title only, 3 with snippet. */
    public int getChildType(int groupIndex, int childPosition) {
        return snippetsMode ? 3 : 2;
    }

    public View getGroupView(int groupIndex, boolean expanded, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = dp(8);
        header.setPadding(dp(16), pad, dp(16), pad);
        header.setText(groups().get(groupIndex).title);
        return header;
    }

    public View getChildView(int groupIndex, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int position = getPositionOfChild(groupIndex, childPosition);
        LinearLayout row;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 3) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(16), dp(8), dp(16), dp(8));
            for (int i = 0; i < 3; i++) {
                row.addView(new TextView(context));
            }
            row.setOnClickListener(new NoteClickListener(this));
            row.setLongClickable(true);
        }
        String guid = cursor.getGuid(position);
        ((TextView) row.getChildAt(0)).setText(cursor.getTitle(position));
        ((TextView) row.getChildAt(1)).setText(cursor.getNotebookName(position));
        TextView snippetView = (TextView) row.getChildAt(2);
        if (snippetsMode) {
            String snippet = snippets.get(guid);
            if (snippet == null) {
                snippet = cursor.getSnippet(position);
                if (guid != null && snippet != null) {
                    snippets.put(guid, snippet);
                }
            }
            snippetView.setText(snippet);
            snippetView.setVisibility(View.VISIBLE);
        } else {
            snippetView.setVisibility(View.GONE);
        }
        row.setTag(R.integer.note_position, position);
        row.setActivated(guid != null && (selectedGuids.contains(guid) || guid.equals(selectedGuid)));
        row.setAlpha(guid != null && highlightedGuids.contains(guid) ? 0.5f : 1f);
        row.setEnabled(!disabled);
        return row;
    }

    /**
     * A note-change broadcast naming a note drops that note's stored snippet; returns whether the
     * list has to be redrawn.
     */
    public boolean onIntentChanged(String action, Intent intent) {
        if (intent == null) {
            return false;
        }
        String guid = intent.getStringExtra("note_guid");
        if (guid == null) {
            guid = intent.getStringExtra("guid");
        }
        return guid != null && snippets.remove(guid) != null;
    }

    /** Renames the headers of a tag-grouped list. */
    public void replaceTagText(String oldTag, String newTag) {
        List<NoteListCursor.GroupSection> groups = groups();
        if (groups == null) {
            return;
        }
        for (NoteListCursor.GroupSection group : groups) {
            if (TextUtils.equals(group.title, oldTag)) {
                group.title = newTag;
            }
        }
    }

    /** Whether the group's header is flagged. */
    public boolean isFlagged(int groupIndex) {
        List<NoteListCursor.GroupSection> groups = groups();
        return groups != null && groupIndex >= 0 && groupIndex < groups.size() && groups.get(groupIndex).headerFlag != 0;
    }

    /** Whether the group has no notes. */
    public boolean isEmptyGroupHeader(int groupIndex) {
        List<NoteListCursor.GroupSection> groups = groups();
        return groups != null && groupIndex >= 0 && groupIndex < groups.size() && groups.get(groupIndex).itemCount == 0;
    }

    public void setCursor(AbstractCursorList cursor) {
        this.cursor = (NoteListCursor) cursor;
        snippets.clear();
    }

    /** Drops the cursor and everything read from it. */
    public void release() {
        cursor = null;
        snippets.clear();
    }

    /** Forgets snippets not yet drawn (they are read again when needed). */
    public void cancelPendingMessages() {
        snippets.clear();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setSnippetsMode(boolean snippetsMode) {
        this.snippetsMode = snippetsMode;
    }

    public void setSelectedGuids(Collection<String> guids) {
        selectedGuids.clear();
        if (guids != null) {
            selectedGuids.addAll(guids);
        }
    }

    public void setSelectedGuid(Object guid) {
        selectedGuid = guid;
    }

    public void setHighlightedGuids(Collection<String> guids) {
        highlightedGuids.clear();
        if (guids != null) {
            highlightedGuids.addAll(guids);
        }
    }

    /** Snippets are read again from the cursor. */
    public void resetSnippets() {
        snippets.clear();
    }

    /** Snippets are read again from the cursor (after the notes changed). */
    public void refreshSnippets() {
        snippets.clear();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
