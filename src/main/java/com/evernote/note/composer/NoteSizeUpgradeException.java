package com.evernote.note.composer;

/**
 * Thrown when adding to a note: the note would exceed the size limit of the account's current level; a higher level allows more.
 */
public class NoteSizeUpgradeException extends Exception {

    public NoteSizeUpgradeException(String message) {
        super(message);
    }
}
