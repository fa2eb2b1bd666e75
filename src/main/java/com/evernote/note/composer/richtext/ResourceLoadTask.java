package com.evernote.note.composer.richtext;

import android.os.AsyncTask;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AttachmentCollection;
import com.evernote.note.composer.richtext.script.AttachmentCe;

import java.util.ArrayList;
import java.util.Collections;

import app.contract.ResultCallback;
import converter.ConverterTypes;

/**
 * Finds the attachment the opening intent names (its resource hash or editor reference, the
 * "EXTRA_KEY" extra) among the loaded note's attachments and brings its state into the editor; the
 * callback gets the attachment (or null) on the main thread.
 */
class ResourceLoadTask extends AsyncTask<Void, Void, AttachmentCe> {

    private final RichTextComposerCe composer;
    private final String key;
    private final ResultCallback<Object> callback;

    ResourceLoadTask(RichTextComposerCe composer, String key, ResultCallback<Object> callback) {
        this.composer = composer;
        this.key = key;
        this.callback = callback;
    }

    @Override
    protected AttachmentCe doInBackground(Void... voids) {
        AttachmentCollection attachments = composer.getAttachments();
        if (attachments == null || key == null) {
            return null;
        }
        for (Attachment attachment : attachments) {
            if (!(attachment instanceof AttachmentCe)) {
                continue;
            }
            AttachmentCe ce = (AttachmentCe) attachment;
            if (key.equals(ce.mCeReference)
                    || (ce.mResourceHash != null && key.equalsIgnoreCase(ConverterTypes.hashToString(ce.mResourceHash)))) {
                return ce;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(AttachmentCe attachment) {
        if (attachment != null) {
            composer.getController().getAttachmentManager().updateAttachments(
                    new ArrayList<>(Collections.singletonList(attachment)), true, false, false, null);
        }
        if (callback != null) {
            callback.accept(attachment);
        }
    }
}
