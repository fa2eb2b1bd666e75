/*
 * Main-thread half of the load: puts the decoded bitmap into the group's image view, scrolls the
 * composer to it when the loader's render flag is set, then marks the group rendered.
 */
package com.evernote.note.composer.richtext.Views;

import android.graphics.Bitmap;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.util.CrashReporter;

/**
 * Runs on the UI thread to set the loaded bitmap.
 *
 */
class BitmapSetter implements Runnable {

    private final BitmapLoader loader;
    private final Bitmap bitmap;

    BitmapSetter(BitmapLoader l, Bitmap b) {
        loader = l;
        bitmap = b;
    }

    @Override
    public void run() {
        try {
            loader.group.imageView.setImageBitmap(bitmap);
            if (loader.render) {
                ((RichTextComposer) loader.group.container).scrollToChild(loader.group.imageView, false);
            }
            // Set last, so a failure while setting or scrolling leaves rendered false and a later
            // setAttachment with the same attachment does not return early.
            loader.group.rendered = true;
        } catch (Exception e) {
            ResourceViewGroup.log.error("initWithRes :: setting bitmap failed", e);
            CrashReporter.reportException(e);
        }
    }
}
