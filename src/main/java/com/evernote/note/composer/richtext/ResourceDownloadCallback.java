/*
 * A progress listener for one attachment download in the composer. Every report is logged.
 * Intermediate reports pass a fraction from 0 to 1 to RichTextComposerCe.onDownloadProgress. The
 * final report marks the attachment loaded, pushes it to the attachment manager and then calls
 * onDownloadComplete with the same resource id.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.script.AttachmentCe;

import java.util.ArrayList;

import logging.Logger2;
import net.HttpClientFactory;
import download.progress.ProgressListener;
import remote.DownloadState;
import strings.StringBuilders;

class ResourceDownloadCallback implements ProgressListener {
    final Attachment attachment;
    final RichTextComposerCe composer;
    final String resourceId;

    ResourceDownloadCallback(RichTextComposerCe composer, Attachment attachment, String resourceId) {
        this.composer = composer;
        this.attachment = attachment;
        this.resourceId = resourceId;
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        // The fraction of bytes read: 512 of 2048 gives 0.25. Float division does not throw, so a
        // zero contentLength gives Infinity, or NaN when bytesRead is also 0.
        float progressValue = (1.0f * ((float) bytesRead)) / ((float) contentLength);
        Logger2 logger = RichTextComposerCe.logger;
        StringBuilder message = new StringBuilder("bytesRead = ").append(bytesRead).append(",contentLength = ");
        message.append(contentLength);
        message.append(",done = ");
        message.append(done);
        message.append(",progress = ");
        message.append(progressValue);
        logger.debug(message.toString(), null);
        if (done) {
            ((AttachmentCe) this.attachment).mDownloadState = DownloadState.loaded;
            ArrayList<AttachmentCe> list = new ArrayList<>();
            list.add((AttachmentCe) this.attachment);
            // The attachment manager receives the loaded state before onDownloadComplete is
            // called.
            this.composer.ceEventHandler.getController().getAttachmentManager().updateAttachments(list, true, true, true, null);
            RichTextComposerCe.onDownloadComplete(this.composer, this.resourceId);
            Logger2.trace(StringBuilders.startWith("downloadResource():: done ").append(this.resourceId).toString(),
                    StringBuilders.startWith(", ").append(HttpClientFactory.createDefaultClient()).toString());
            // Returning here means the final report is not also sent as progress.
            return;
        }
        RichTextComposerCe.onDownloadProgress(this.composer, this.resourceId, progressValue);
    }
}
