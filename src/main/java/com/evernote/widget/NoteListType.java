package com.evernote.widget;

/**
 * What a list widget shows, stored as the id in WidgetSettingsValues.noteListType.
 */
public enum NoteListType {
    LAST_UPDATED(0),
    LAST_VIEWED(1),
    NOTEBOOK(2),
    TAG(3),
    SAVED_SEARCH(4),
    REMINDERS(5),
    SHORTCUTS(6);

    private final int mId;

    NoteListType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /** The type stored under the id, or null for an unknown id. */
    public static NoteListType getNoteListType(int id) {
        for (NoteListType type : values()) {
            if (type.mId == id) {
                return type;
            }
        }
        return null;
    }
}
