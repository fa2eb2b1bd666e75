package com.evernote.note.composer.richtext;

/**
 * A selection the editor copied, as plain text and as HTML (read from the editor's JSON).
 */
public class CopyInfo {

    public String plain;
    public String html;
}
