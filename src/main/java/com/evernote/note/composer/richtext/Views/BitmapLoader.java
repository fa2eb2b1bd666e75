/*
 * Background task that asks the group's attachment for a scaled bitmap, passing whether it has an
 * ink signature, and posts a BitmapSetter carrying the result to the group's main-looper handler.
 */
package com.evernote.note.composer.richtext.Views;

import android.graphics.Bitmap;

import com.evernote.note.composer.Attachment;
import com.evernote.util.CrashReporter;

/**
 * Decodes the attachment bitmap in the background and hands it to the UI thread.
 *
 */
class BitmapLoader implements Runnable {

    final ResourceViewGroup group;
    final boolean render;

    BitmapLoader(ResourceViewGroup group, boolean render) {

        this.group = group;
        this.render = render;
    }

    @Override
    public void run() {

        try {
            Attachment attachment = group.attachment;
            Bitmap bitmap = attachment.getScaledBitmap(attachment.mInkSignature != null);
            // A null bitmap posts nothing, so the group's rendered flag stays false.
            if (bitmap != null) {
                group.handler.post(new BitmapSetter(this, bitmap));
            }
        } catch (Exception e) {
            ResourceViewGroup.log.error("initWithRes", e);
            CrashReporter.reportException(e);
        }
    }

}
