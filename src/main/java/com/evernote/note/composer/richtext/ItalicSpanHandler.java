/*
 * Attaches and looks up italic style spans for the span manager. applySpan creates a fresh italic
 * StyleSpan on each call, and findSpan reports the first italic span only when the italic spans
 * together cover the whole queried range.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class ItalicSpanHandler implements SpanHandler
{
    @Override
    public Object applySpan(Spannable text, int start, int end, int flags)
    {
        // A new span is returned even when start > end; SpanUtils.applySpan then leaves it
        // unattached to the text.
        StyleSpan span = new StyleSpan(Typeface.ITALIC);
        SpanUtils.applySpan(text, span, start, end, flags);
        return span;
    }

    @Override
    public Object findSpan(Spannable text, int start, int end)
    {
        StyleSpan span;
        // be sure we're looking at StyleSpan Italic
        StyleSpan[] spans = text.getSpans(start, end, StyleSpan.class);
        List<StyleSpan> list = new ArrayList<StyleSpan>();
        // Bold and other StyleSpans come back from getSpans too, so only italic ones are kept. An
        // empty list makes containsSpan return false before spans[0] is read.
        if (spans != null) {
            for (StyleSpan ss : spans) {
                boolean isItalic = ss.getStyle() == Typeface.ITALIC;
                if (isItalic) {
                    list.add(ss);
                }
            }
        }

        // check all of the styles, rather than only the first one
        spans = list.toArray(new StyleSpan[list.size()]);
        if (SpanUtils.containsSpan(text, start, end, spans, false)) {
            span = spans[0];
        } else {
            span = null;
        }

        return span;
    }
}
