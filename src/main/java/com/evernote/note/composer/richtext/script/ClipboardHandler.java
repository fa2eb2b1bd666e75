package com.evernote.note.composer.richtext.script;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * The system clipboard as the web editor uses it: copy/cut put the selection's text (and its HTML
 * when there is any) on it, paste reads it back.
 */
public class ClipboardHandler {

    private final ClipboardManager clipboard;

    public ClipboardHandler(Context context) {
        this.clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void copy(String label, String text, String html) {
        if (clipboard == null) {
            return;
        }
        ClipData clip = html != null
                ? ClipData.newHtmlText(label, text == null ? "" : text, html)
                : ClipData.newPlainText(label, text == null ? "" : text);
        clipboard.setPrimaryClip(clip);
    }

    /** The clipboard's first item as text, or null when it is empty. */
    public String getText(Context context) {
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }
}
