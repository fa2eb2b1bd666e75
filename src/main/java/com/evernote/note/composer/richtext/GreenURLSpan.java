/*
 * A link span that keeps URLSpan's click handling but colours the link text with the app's
 * v6_green colour resource.
 */
package com.evernote.note.composer.richtext;

import android.text.TextPaint;
import android.text.style.URLSpan;

import com.evernote.Evernote;
import com.obnevio.evertask.R;

public class GreenURLSpan extends URLSpan {
    public GreenURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Super runs first so that the green colour replaces the default link colour while the
        // underline stays.
        super.updateDrawState(ds);
        ds.setColor(Evernote.getAppContext().getResources().getColor(R.color.v6_green));
    }
}
