package com.evernote.note.composer.richtext;

/**
 * How content is put into an editor by RichTextComposer.setRichText: where the cursor goes and
 * what the draft knows of the content (both editor specific; null = the editor's default).
 */
public class RichTextOptions {

    public final Object selection;
    public final Object contentInfo;

    public RichTextOptions(Object selection, Object contentInfo) {
        this.selection = selection;
        this.contentInfo = contentInfo;
    }

    /** No cursor position and no content info: the editor places the cursor itself. */
    public static RichTextOptions defaultOptions() {
        return new RichTextOptions(null, null);
    }
}
