package com.evernote.ui.note;

import java.util.HashMap;

import app.tracking.TrackingParamKey;

/** Tracking parameters that name the note shown. */
final class NoteIdParams extends HashMap<TrackingParamKey, String> {

    NoteIdParams(CeNoteFragment fragment) {
        String guid = fragment.getNoteGuid();
        put(TrackingParamKey.NOTE_ID, guid == null ? "" : guid);
    }
}
