/*
 * Used as the end action of a fade-out: unless canceled, it puts in the new text and fades the
 * TextView back to full opacity over 150 ms. A canceled run leaves both text and alpha unchanged.
 */
package com.evernote.android.collect.gallery;

import android.widget.TextView;

import com.evernote.android.multishotcamera.util.AnimatorCompat;

class TextFadeEndAction implements AnimatorCompat.EndAction {

    final TextView textView;
    final String text;

    TextFadeEndAction(CollectGalleryActivity activity, TextView textView, String text) {
        this.textView = textView;
        this.text = text;
    }

    @Override
    public void run(boolean canceled) {
        if (!canceled) {
            textView.setText(text);
            textView.animate().alpha(1f).setDuration(150);
        }
    }
}
