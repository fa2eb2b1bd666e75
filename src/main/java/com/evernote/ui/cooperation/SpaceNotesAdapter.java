/*
 * Holds the NoteItem rows of a space list and draws them in the platform two-line row. setNotes
 * replaces the rows and notifies the list, and getView fills the title plus a second line that
 * depends on the row type.
 */
package com.evernote.ui.cooperation;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

import model.NoteItem;

/**
 * Rows of a space's list: title, and below it a notebook's note count or a note's last change.
 */
class SpaceNotesAdapter extends BaseAdapter {

    private final List<NoteItem> notes = new ArrayList<>();

    /**
     * Accepts an untyped list and keeps only NoteItem elements, skipping any others; null simply
     * clears the rows.
     */
    void setNotes(List<?> items) {
        notes.clear();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof NoteItem) {
                    notes.add((NoteItem) item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, so changes made through it bypass notifyDataSetChanged.
     */
    List<NoteItem> getNotes() {
        return notes;
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public NoteItem getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay with a note across setNotes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when the list offers no recycled row to reuse.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        NoteItem note = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(note.title) ? "" : note.title);
        // Type 0 marks a notebook row: the notebook string followed by its note count in brackets,
        // for example " (12)" for twelve notes.
        if (note.type == 0) {
            ((TextView) view.findViewById(android.R.id.text2)).setText(
                    parent.getContext().getString(R.string.notebook) + " (" + note.notebookNoteCount + ")");
            return view;
        }
        // Falls back to the creation time when the update time is 0; if both are 0 the second line
        // is left blank.
        long time = note.updateTime != 0 ? note.updateTime : note.createTime;
        ((TextView) view.findViewById(android.R.id.text2)).setText(time == 0 ? "" :
                DateUtils.formatDateTime(parent.getContext(), time,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH));
        return view;
    }
}
