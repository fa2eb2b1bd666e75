package com.evernote.note.composer.richtext.script;

/**
 * Told of every callback the web editor makes into the app (its name and whether it carried data),
 * so the hosting screen can keep a trace of what the editor did.
 */
public interface ActivityTrace {
    void onEditorCallback(String name, boolean hasData);
}
