package com.evernote.widget;

import java.util.Locale;

/**
 * Names of the note list types a list widget can show, as the widget tracking reads them
 * (e.g. "last_viewed").
 */
public final class WidgetTypes {

    private WidgetTypes() {
    }

    /** The tracking name of the list type with this id, or null for an unknown id. */
    public static String getTypeName(int typeId) {
        NoteListType type = NoteListType.getNoteListType(typeId);
        return type == null ? null : type.name().toLowerCase(Locale.US);
    }
}
