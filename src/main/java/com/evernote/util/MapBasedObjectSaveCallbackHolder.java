package com.evernote.util;

/**
 * Receiver of the notes and resources NoteXmlParser reads from a note stream (ENEX); NoteSaver
 * stores them. A {@link MarkerInterface}, so a saver can be handed to
 * {@link NoteXmlParser#parseNoteStream}.
 */
public interface MapBasedObjectSaveCallbackHolder extends MarkerInterface {
}
