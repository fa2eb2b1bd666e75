package com.evernote.note.composer.richtext;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.android.ce.webview.CeWebView;
import com.evernote.note.composer.richtext.script.CeJavascriptCommand;
import com.evernote.note.composer.richtext.script.ComposerCeCallback;

import app.talrolin.ClipCopyConsumer;

/**
 * Drives the web editor's page for a {@link RichTextComposerCe}: loads the editor page, switches it
 * to super-note mode, shows notices over the editor and keeps the attachment manager.
 */
public class EditorController {

    private final RichTextComposerCe composer;
    private final AttachmentManager attachmentManager;
    private boolean superNoteMode;

    public EditorController(RichTextComposerCe composer) {
        this.composer = composer;
        this.attachmentManager = new AttachmentManager(composer);
    }

    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    /** Loads the editor page at uri into the editor's web view. */
    public void loadUri(Uri uri) {
        CeWebView webView = composer.getCeWebView();
        if (webView != null && uri != null) {
            webView.loadUrl(uri.toString());
        }
    }

    /** Puts the loaded page into super-note mode (the block editor of super notes). */
    public void applySuperNoteMode() {
        superNoteMode = true;
        CeWebView webView = composer.getCeWebView();
        if (webView != null) {
            webView.evaluateJavascript(
                    "if (window.noteEditorConfig) { window.noteEditorConfig.superNote = true; }", null);
        }
    }

    public boolean isSuperNoteMode() {
        return superNoteMode;
    }

    /** Copies the editor's selection (the block its menu was opened on) to the clipboard. */
    public void copySelection() {
        ComposerCeCallback bridge = composer.getEditorBridge();
        if (bridge != null) {
            bridge.executeCommandForResult(new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.COPY), true,
                    new ClipCopyConsumer("Copy"));
        }
    }

    /**
     * Shows a notice over the editor.
     *
     * @param fromUi   the notice comes from the screen (not the editor page)
     * @param longShow keep it up longer
     * @param blocking the notice tells of something that stops editing; the editor is locked
     */
    public void showNotice(String text, boolean fromUi, boolean longShow, boolean blocking) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (blocking) {
            composer.setEditable(false);
        }
        Toast.makeText(composer.getContext(), text, longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
