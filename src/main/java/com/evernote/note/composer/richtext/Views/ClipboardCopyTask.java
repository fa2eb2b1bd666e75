/*
 * Runnable that cleanPastedText posts with a delay; it copies the already-cleaned builder to the
 * clipboard through ClipboardUtils and logs success, or logs any exception instead of throwing it.
 */
package com.evernote.note.composer.richtext.Views;

import android.text.SpannableStringBuilder;

import app.space.ClipboardUtils;

class ClipboardCopyTask implements Runnable {

    final SpannableStringBuilder builder;

    ClipboardCopyTask(BaseViewGroup viewGroup, final SpannableStringBuilder sp) {
        builder = sp;
    }

    @Override
    public void run() {
        try {
            ClipboardUtils.copyToClipboard(builder, false);
            BaseViewGroup.LOG.info("clipboard set", null);
        } catch (Exception e) {
            BaseViewGroup.LOG.error("", e);
        }
    }
}
