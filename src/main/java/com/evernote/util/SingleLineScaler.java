/*
 * Runs after a TextView has laid out its text and checks whether the text fits on one line. If it
 * wraps, the text is set and scaled again through NullSafeStrings with the retry count raised by
 * one; if it fits, the view is made visible.
 */
package com.evernote.util;

import android.view.View;
import android.widget.TextView;

import com.evernote.ui.widget.TextStyleSpan;

class SingleLineScaler implements Runnable {
    final String text;
    final String fallbackText;
    final TextStyleSpan firstWidget;
    final TextStyleSpan secondWidget;
    final float scale;
    final int retryCount;
    final int maxLines;
    final TextView view;

    SingleLineScaler(TextView textView, String text, String fallbackText, TextStyleSpan firstWidget, TextStyleSpan secondWidget, float scale, int retryCount, int maxLines) {
        this.view = textView;
        this.text = text;
        this.fallbackText = fallbackText;
        this.firstWidget = firstWidget;
        this.secondWidget = secondWidget;
        this.scale = scale;
        this.retryCount = retryCount;
        this.maxLines = maxLines;
    }

    public void run() {
        if (this.view == null) {
            NullSafeStrings.LOG.warn("setTextAndScaleToSingleLineImpl - textView is null after post to Handler; aborting", null);
        } else if (this.view.getLineCount() > 1) {
            // retryCount + 1 records how many attempts have already wrapped; the other arguments,
            // including maxLines, are passed on unchanged.
            NullSafeStrings.setHighlightedTextAndScale(this.view, this.text, this.fallbackText, this.firstWidget, this.secondWidget, this.scale, this.retryCount + 1, this.maxLines);
        } else {
            this.view.setVisibility(View.VISIBLE);
        }

    }
}
