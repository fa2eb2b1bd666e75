/*
 * Sends the web editor one RESOURCES command that carries the parameters of each given attachment.
 * Each entry is built from the attachment's resource hash as a string and the three state flags.
 * When the composer has no editor bridge, or the list is null or empty, nothing is sent and any
 * callback gets null at once. Otherwise the callback goes to the bridge along with the command.
 */
package com.evernote.note.composer.richtext;

import androidx.annotation.Nullable;

import com.evernote.note.composer.richtext.script.AttachmentCe;
import com.evernote.note.composer.richtext.script.CeJavascriptCommand;
import com.evernote.note.composer.richtext.script.ComposerCeCallback;

import org.json.JSONArray;

import java.util.List;

import app.contract.ResultCallback;
import converter.ConverterTypes;

/**
 * Tells the web editor what became of the note's attachments (downloaded, uploaded, thumbnail
 * gone...): each attachment's parameters go to the editor in one RESOURCES command.
 */
public class AttachmentManager {

    private final RichTextComposerCe composer;

    public AttachmentManager(RichTextComposerCe composer) {
        this.composer = composer;
    }

    public void updateAttachments(List<AttachmentCe> attachments, boolean attachState, boolean removeThumb,
                                  boolean uploaded, @Nullable ResultCallback<?> callback) {
        ComposerCeCallback bridge = composer.getEditorBridge();
        if (bridge == null || attachments == null || attachments.isEmpty()) {
            if (callback != null) {
                callback.accept(null);
            }
            return;
        }
        JSONArray params = new JSONArray();
        for (AttachmentCe attachment : attachments) {
            // An attachment without a resource hash is still sent, with a null hash passed to
            // toParams.
            String hash = attachment.mResourceHash == null ? null : ConverterTypes.hashToString(attachment.mResourceHash);
            params.put(attachment.toParams(hash, attachState, removeThumb, uploaded).getJson());
        }
        // The raw string is the JSON array of every entry, so two attachments give
        // "[{...},{...}]".
        bridge.sendCommand(new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.RESOURCES)
                .setRawString(params.toString()), false, callback);
    }
}
