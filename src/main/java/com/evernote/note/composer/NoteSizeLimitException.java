package com.evernote.note.composer;

/**
 * Thrown when adding to a note: the note would exceed the largest size any account level allows.
 */
public class NoteSizeLimitException extends Exception {

    public NoteSizeLimitException(String message) {
        super(message);
    }
}
